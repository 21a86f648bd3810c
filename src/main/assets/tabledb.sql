CREATE TABLE tabledb (Id INTEGER PRIMARY KEY, key TEXT, Data TEXT, Session TEXT, Timestamp INTEGER, raw TEXT)
