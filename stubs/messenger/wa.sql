-- Stand-in for the messenger's (com.whatsapp) contacts database wa.db, made at
-- /data/data/com.whatsapp/databases/wa.db by the test helper Messenger.install().
-- Only the columns the app's queries name: G.prcContactsAll/prcContactsFav, ListProvider, Chats, PushCommands.
-- A jid is <number>@s.whatsapp.net for a person, <creator>-<time>@g.us for a group chat (its name is the group's).
-- Avatars/<jid>.j beside this file: that contact's picture (a PNG), copied to /data/data/com.whatsapp/files/Avatars.
CREATE TABLE wa_contacts (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  jid TEXT NOT NULL UNIQUE,
  is_whatsapp_user INTEGER NOT NULL,
  status TEXT,
  display_name TEXT,
  photo_ts INTEGER
);
INSERT INTO wa_contacts (jid, is_whatsapp_user, status, display_name, photo_ts) VALUES ('34600111222@s.whatsapp.net', 1, 'Available', 'Ana Lopez', 1700000000);
INSERT INTO wa_contacts (jid, is_whatsapp_user, status, display_name, photo_ts) VALUES ('34600333444@s.whatsapp.net', 1, 'At work', 'Ben Ortiz', 0);
INSERT INTO wa_contacts (jid, is_whatsapp_user, status, display_name, photo_ts) VALUES ('34600555666@s.whatsapp.net', 1, 'Hey there!', NULL, 0);
INSERT INTO wa_contacts (jid, is_whatsapp_user, status, display_name, photo_ts) VALUES ('34600111222-1700000000@g.us', 1, NULL, 'Weekend trip', 0);
INSERT INTO wa_contacts (jid, is_whatsapp_user, status, display_name, photo_ts) VALUES ('34600777888@s.whatsapp.net', 0, NULL, 'Carl Landline', 0);
