/*
 * Streams one fixed local file over HTTP, on its own thread, to clients connecting on the given
 * port. The constructor starts the thread. run accepts connections one after another and hands
 * each to httpHandler on that same thread, so a second client waits until the first stream ends.
 * httpHandler answers GET with the file's bytes and keeps reading as the file grows. It answers
 * HEAD with headers only. stopStreaming ends the byte loop.
 */
package com.daldemex.player.helper;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

/** 
 * 
 * WebServer ist eine Klasse, die ueber Port Port einen Webserver startet.
 * Dieser Wabserver liefert eine lokale Datei aus!
 *  
 * Webserver liefert bei jedem Aufruf die Datei mit dem angegebenen Dateinamen aus!
 * 
 */
public class WebServer extends Thread {

    /**
     * This flag is checked on each pass of the streaming loop. Once it is true, current and later
     * GET transfers send no more data, but the accept loop keeps running.
     */
    private boolean stopped = false;
    private int port;
    private String filename;

    /**
     * FileServer Konstruktor
     * Startet den Server
     * 
     * @param listen_port
     *            Port
     * @param filename
     *            Dateiname      
     */
    public WebServer(int listen_port, String filename) {
        // Variablen zuweisen
        port = listen_port;
        this.filename = filename;
        // The thread is started last, so run already sees port and filename assigned.
        start();
    }
    
    @SuppressWarnings("resource")
	@Override
    public void run() {
        ServerSocket serversocket = null;
        try {
             serversocket = new ServerSocket(port);
        } catch (Exception e) {
            // If the port cannot be bound, the thread ends and nothing is served.
            Log.e("error", "\nFatal Error:", e);
            return;    
        } 
        while(true) {
        	try {
                // This blocks until a client connects. Errors on one connection are swallowed, and
                // the loop waits for the next.
                Socket connectionsocket = serversocket.accept();
                connectionsocket.setSendBufferSize(8192);
            	connectionsocket.setKeepAlive(true);
            	connectionsocket.setSoLinger(true, 60000);
            	// Reads on this socket fail after 60000 ms without data.
            	connectionsocket.setSoTimeout(60000);
                connectionsocket.getInetAddress();
                BufferedReader input = null;
                input = new BufferedReader(new InputStreamReader(connectionsocket.getInputStream()));
                DataOutputStream output = new DataOutputStream(connectionsocket.getOutputStream());

                httpHandler(input, output);
            }
            catch (Exception e) {
			}
        }
    }

    /**
     * Handelt Anfrage
     * @param in 
     * BufferedReader
     * @param outDS
     * DatenstromAusgabe-objekt
     */
    private void httpHandler(BufferedReader in, DataOutputStream outDS) {
        // 0 = unbekannt, 1 = GET, 2 = HEAD
        int method = 0;
        String tmp;

        // Output stream
        BufferedOutputStream out = new BufferedOutputStream(outDS);

        try {
            // Status line
            tmp = in.readLine();
            if (tmp != null) {
                // Analyse method
                tmp.toUpperCase();
                // Only the start of the raw request line is matched, case-sensitively. The
                // requested path is never read, so every request gets the same file.
                if (tmp.startsWith("GET")) method = 1;
                if (tmp.startsWith("HEAD")) method = 2;
    
                if (method == 0) {
                    // Methode nicht gefunden
                    try {
                            // Any other method gets only a header, and the connection is closed.
                            outDS.writeBytes(constructHttpHeader(501, 0));
                            outDS.close();
                            return;
                    } catch (Exception e3) {
                        Log.e("error", "Fehler", e3);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error", "Fehler", e);
        }

        // Datei laden
        FileInputStream anfrageDatei = null;
        try {
            anfrageDatei = new FileInputStream(filename);
        } catch (Exception e) {
            try {
                outDS.writeBytes(constructHttpHeader(404, 0));
                outDS.close();
            } catch (Exception e2) {
            }
        }

        long anzahl = 0;
        int xx;

        try {
            // The header is sent only after a fixed 5-second pause.
            Thread.sleep(5000);
        } catch (Exception e) {
        }
        

        try {
            outDS.writeBytes(constructHttpHeader(200, FT_RA));

            if (method == 1) {
                // Ten end-of-file reads in a row, each followed by a 4 s sleep, end the transfer
                // after about 40 s without new bytes. Any read that returns data resets the count.
                int stopCounter = 0;
                // Datei weiter lesen, solange sie waechst; nach 10 leeren Versuchen abbrechen
                while (stopCounter < 10 && !stopped) {
                    byte[] buf = new byte[4096];
                    xx = anfrageDatei.read(buf);
                    anzahl += xx;
                    if (xx == -1) {
                        stopCounter++;
                        try {
                            Thread.sleep(4000);
                        } catch (Exception e) {
                        }
                    } else {
                        stopCounter = 0;
                        out.write(buf, 0, xx);
                    }
                }
            }
            out.close();
            anfrageDatei.close();
            outDS.close();
        } catch (Exception e) {
            File datei = new File(filename);
            // The log shows the bytes counted so far next to the file's current length.
            Log.e("error","Fehler: "+anzahl+" requestedfile: "+datei.length(), e);
        }
    }

    /**
     * Erzeugt Antwort-Header (immer "200 SUCCESS" und audio/mpeg)
     * 
     * @param ret_code Ergebniscode
     * 
     * @param file_type Dateityp 
     * @return String Header
     */
    private String constructHttpHeader(int ret_code, int file_type) {
        String s = "HTTP/1.0 ";

        s = s + "200 SUCCESS";

        s = s + "\r\n";
        s = s + "Server: ObvizoServer" + "\r\n";

        s = s + "Content-Type: audio/mpeg" + "\r\n";
        s = s + "\r\n";

        return s;
    }

    private static final int FT_RA = 5;

	/**
	 * Beendet das Streaming
	 */
	public void stopStreaming() {
		stopped = true;
	}
    
}
