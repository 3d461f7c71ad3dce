-- Stand-in for the messenger's (com.whatsapp) message store msgstore.db, made at
-- /data/data/com.whatsapp/databases/msgstore.db by the test helper Messenger.install().
-- Only the columns the app's queries read or write (Quick_Reply, Notificaciones_Heads, G, ListProvider,
-- Response) plus _id and key_id. timestamp is in ms; key_from_me 1 = sent by the phone's owner;
-- media_wa_type 0 text, 1 image, 2 audio, 3 video, 4 contact, 5 location; status of a sent message:
-- 0 waiting, 4 sent, 5 received, 13 read; remote_resource = the member who wrote it in a group chat.
-- chat_list: one row per chat, message_table_id = _id of its last message.
CREATE TABLE messages (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  key_remote_jid TEXT NOT NULL,
  key_from_me INTEGER NOT NULL,
  key_id TEXT NOT NULL,
  status INTEGER NOT NULL,
  data TEXT,
  timestamp INTEGER NOT NULL,
  media_url TEXT,
  media_mime_type TEXT,
  media_wa_type TEXT NOT NULL,
  media_size INTEGER NOT NULL,
  media_name TEXT,
  latitude REAL,
  longitude REAL,
  remote_resource TEXT,
  UNIQUE (key_remote_jid, key_from_me, key_id)
);
CREATE TABLE chat_list (
  key_remote_jid TEXT NOT NULL UNIQUE,
  message_table_id INTEGER
);
INSERT INTO messages (key_remote_jid, key_from_me, key_id, status, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, latitude, longitude, remote_resource)
  VALUES ('34600111222@s.whatsapp.net', 0, 'A1000000000000000000000000000001', 0, 'Hi! Are we still on for tonight?', 1700000000000, '', '', '0', 0, '', 0, 0, '');
INSERT INTO messages (key_remote_jid, key_from_me, key_id, status, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, latitude, longitude, remote_resource)
  VALUES ('34600111222@s.whatsapp.net', 1, 'A1000000000000000000000000000002', 13, 'Yes, 8 pm at the usual place', 1700000060000, '', '', '0', 0, '', 0, 0, '');
INSERT INTO messages (key_remote_jid, key_from_me, key_id, status, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, latitude, longitude, remote_resource)
  VALUES ('34600111222@s.whatsapp.net', 0, 'A1000000000000000000000000000003', 0, NULL, 1700000120000, '', 'image/jpeg', '1', 24576, '', 0, 0, '');
INSERT INTO messages (key_remote_jid, key_from_me, key_id, status, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, latitude, longitude, remote_resource)
  VALUES ('34600333444@s.whatsapp.net', 1, 'B1000000000000000000000000000001', 5, 'Where shall we meet?', 1700000200000, '', '', '0', 0, '', 0, 0, '');
INSERT INTO messages (key_remote_jid, key_from_me, key_id, status, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, latitude, longitude, remote_resource)
  VALUES ('34600333444@s.whatsapp.net', 0, 'B1000000000000000000000000000002', 0, NULL, 1700000260000, '', '', '5', 0, 'Plaza Mayor', 40.4155, -3.7074, '');
INSERT INTO messages (key_remote_jid, key_from_me, key_id, status, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, latitude, longitude, remote_resource)
  VALUES ('34600555666@s.whatsapp.net', 0, 'C1000000000000000000000000000001', 0, 'Hello, this is my new number', 1700000300000, '', '', '0', 0, '', 0, 0, '');
INSERT INTO messages (key_remote_jid, key_from_me, key_id, status, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, latitude, longitude, remote_resource)
  VALUES ('34600111222-1700000000@g.us', 0, 'D1000000000000000000000000000001', 0, 'Who brings the tent?', 1700000400000, '', '', '0', 0, '', 0, 0, '34600111222@s.whatsapp.net');
INSERT INTO messages (key_remote_jid, key_from_me, key_id, status, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, latitude, longitude, remote_resource)
  VALUES ('34600111222-1700000000@g.us', 0, 'D1000000000000000000000000000002', 0, 'I do, and the stove', 1700000460000, '', '', '0', 0, '', 0, 0, '34600333444@s.whatsapp.net');
INSERT INTO messages (key_remote_jid, key_from_me, key_id, status, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, latitude, longitude, remote_resource)
  VALUES ('34600111222-1700000000@g.us', 1, 'D1000000000000000000000000000003', 4, 'Great, see you Saturday', 1700000520000, '', '', '0', 0, '', 0, 0, '');
INSERT INTO chat_list (key_remote_jid, message_table_id) VALUES ('34600111222@s.whatsapp.net', 3);
INSERT INTO chat_list (key_remote_jid, message_table_id) VALUES ('34600333444@s.whatsapp.net', 5);
INSERT INTO chat_list (key_remote_jid, message_table_id) VALUES ('34600555666@s.whatsapp.net', 6);
INSERT INTO chat_list (key_remote_jid, message_table_id) VALUES ('34600111222-1700000000@g.us', 9);
