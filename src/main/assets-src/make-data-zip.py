#!/usr/bin/env python3
# Writes src/main/assets/data.zip: the station database simpleradio.sqlite that
# fm/db/BaseDbAdapter unpacks at first start. It holds only the station tables,
# which FmDbAdapter creates just in initObvizoFM; every other table is made by the
# adapters themselves (BaseDbAdapter.initTablesObvizo runs plain "create table" on
# the fresh copy, so those tables must not be in here). No rows: stations come in
# through the server update and the user's own stations.
# Usage: python3 src/main/assets-src/make-data-zip.py  (from the project root)
import os, sqlite3, tempfile, zipfile

SCHEMA = """
create table stationlist  (_id integer ,    syncid integer ,    syncstate text,url text, name text, description text, keywords text, imageurl  text, country  text, genre  text, stationstatus  text, lastupdate date, deleted boolean, isprotected boolean, searchtext  text, searchletter  text, home  text, format  text, program  text ) ;
create index i_stationlist_id on stationlist (_id) ;
create index i_stationlist_lu on stationlist (lastupdate) ;
create index i_stationlist_searchletter on stationlist (searchletter) ;
create index i_stationlist_country on stationlist (country) ;
create index i_stationlist_url on stationlist (url) ;
create index i_stationlist_syncid on stationlist (syncid) ;
create table stationcountry  (country  text ) ;
create index i_stationcountry_country on stationcountry (country) ;
"""

out = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "assets", "data.zip")
with tempfile.TemporaryDirectory() as tmp:
	db = os.path.join(tmp, "simpleradio.sqlite")
	con = sqlite3.connect(db)
	con.executescript(SCHEMA)
	con.close()
	with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
		z.write(db, "simpleradio.sqlite")
print("wrote", os.path.normpath(out))
