create table download_info(_id integer primary key autoincrement, thread_id integer, start_pos integer, end_pos integer, compelete_size integer, url text)
create table eldato_sst(id integer primary key autoincrement, offer_id integer, position integer, sessionid text, app_key text, adtype integer, actiontype integer, actiontime text, testmode integer, eventime text, phonenumber text, chanelid text, versioncode text, developerid text, aduserid text)
create table installed_app(_id integer primary key autoincrement, packagename text)
