-- Sample event course database (course_<v>.jet), built by sample/build.py with python's sqlite3.
-- Dates are MM/dd/yyyy, times HH:mm (24 h). Comma-separated columns: agenda.personid/orgid/metaid*,
-- exhibitors.location/media, speakers.media, mapfiles.tables. parent = the parent session ('' = top level).
-- mapfiles.thumbnail is a base64 JPEG (a placeholder in the colour of the map image).
CREATE TABLE agenda (id TEXT PRIMARY KEY, title TEXT, desc TEXT, date TEXT, start TEXT, stop TEXT, location TEXT,
  sessnum TEXT, category TEXT, categoryid TEXT, parent TEXT, personid TEXT, orgid TEXT, metaid1 TEXT, metaid2 TEXT, metaid3 TEXT);
INSERT INTO agenda VALUES
('1001','Opening Keynote: Circuits of Memory','How neural circuits store and recall memories across a lifetime.','11/03/2018','09:00','10:00','Ballroom A','K1','Keynote','1','','2001','','','',''),
('1002','Neural Plasticity Symposium','Mechanisms of synaptic and structural plasticity.','11/03/2018','10:30','12:00','Room 101','S1','Symposium','2','','2002,2003','','','','CME1'),
('1003','Synaptic Scaling in Cortex','Homeostatic control of synaptic strength.','11/03/2018','10:30','11:00','Room 101','S1.1','Symposium','2','1002','2002','','','',''),
('1004','Dendritic Spines and Memory','Spine dynamics during learning.','11/03/2018','11:00','11:30','Room 101','S1.2','Symposium','2','1002','2003','','','',''),
('1005','Imaging Techniques Workshop','Hands-on two-photon imaging of live tissue.','11/03/2018','13:00','15:00','Room 102','W1','Workshop','3','','2004','3001','','',''),
('1006','Poster Session: Sensory Systems','Posters on vision, hearing and touch.','11/04/2018','09:00','13:30','Ballroom A','P1','Poster','4','','','','','',''),
('1007','Neurodegeneration: New Drug Targets','Clinical trial results and new targets for drug discovery.','11/04/2018','13:00','14:30','Room 101','S2','Symposium','2','','2001,2004','3002','','','CME2'),
('1008','Data Analysis with Python','Analysing spike trains and imaging data.','11/05/2018','09:00','10:30','Room 102','W2','Workshop','3','','','3003','','',''),
('1009','Closing Lecture: Sleep and the Brain','Why the brain needs sleep.','11/05/2018','16:00','17:00','Ballroom A','K2','Keynote','1','','2003','','','','');

CREATE TABLE speakers (id TEXT PRIMARY KEY, first TEXT, last TEXT, company TEXT, position TEXT, desc TEXT, img TEXT,
  url TEXT, email TEXT, media TEXT, upid TEXT, metaid1 TEXT);
INSERT INTO speakers VALUES
('2001','Ada','Morgan','Northfield University','Professor','Studies memory circuits in the hippocampus.','','https://www.example.org/morgan','ada.morgan@example.org','4001,4004','u2','Faculty'),
('2002','Ben','Okafor','Lakeside Institute','Group Leader','Works on homeostatic plasticity.','','','ben.okafor@example.org','','u3','Faculty'),
('2003','Chen','Li','Eastern Medical School','Associate Professor','Researches sleep and synapses.','','','','4002','','Faculty'),
('2004','Dana','Silva','Brightlab Imaging','Research Scientist','Develops imaging methods and drug screens.','','','dana.silva@example.org','','','Industry');

CREATE TABLE members (id TEXT PRIMARY KEY, first TEXT, last TEXT, company TEXT, position TEXT, desc TEXT, img TEXT,
  url TEXT, email TEXT, media TEXT, upid TEXT, metaid1 TEXT);
INSERT INTO members VALUES
('5001','Eva','Novak','Northfield University','Student','Interested in imaging.','','','eva.novak@example.org','','u1','Student'),
('5002','Femi','Adeyemi','Lakeside Institute','Postdoc','Plasticity and behaviour.','','','','','u4','Postdoc'),
('5003','Gina','Rossi','Brightlab Imaging','Engineer','Microscope design.','','','','','u5','Industry');

CREATE TABLE exhibitors (id TEXT PRIMARY KEY, title TEXT, name TEXT, desc TEXT, location TEXT, media TEXT, url TEXT,
  email TEXT, img TEXT, upid TEXT, metaid1 TEXT);
INSERT INTO exhibitors VALUES
('3001','Brightlab Imaging','brightlab imaging','Microscopes and imaging software.','Booth 1','4003','https://www.example.org/brightlab','sales@example.org','','u5','Equipment'),
('3002','NeuroPharm','neuropharm','Compounds for neuroscience research.','Booth 2','','https://www.example.org/neuropharm','','','','Pharma'),
('3003','Open Data Tools','open data tools','Free analysis tools for neural data.','Booth 2,Booth 3','4001,4002','','','','','Software');

CREATE TABLE media (id TEXT PRIMARY KEY, name TEXT, desc TEXT, expires TEXT, summary TEXT, type TEXT, src TEXT, icon TEXT,
  url TEXT, category TEXT, size TEXT, metaid1 TEXT, metaid2 TEXT, metaid3 TEXT);
INSERT INTO media (id, name, desc, summary, type, url) VALUES
('4001','Program Guide','The printed program.','All sessions at a glance.','pdf','https://www.example.org/program.pdf'),
('4002','Meeting Website','The meeting home page.','News and updates.','html','https://www.example.org/'),
('4003','Venue Guide','How to find your way.','Floors and rooms.','int/html','venue.html'),
('4004','Abstracts','Abstracts of all talks.','Searchable abstracts.','cache/html','https://www.example.org/abstracts.html'),
('4005','Slides: Opening Keynote','Slides of the opening keynote.','Keynote slides.','xpub','http://127.0.0.1:18765/doc/clients/SampleOrg/SFN18/keynote.xpub'),
('4006','Welcome Video','A welcome from the chair.','Video welcome.','youtube','https://www.example.org/watch?v=welcome'),
('4007','Sponsor Banner','Our sponsor.','Sponsor.','ad','https://www.example.org/sponsor'),
('4008','Schedule Change','Room change for the poster session.','Alert.','alert',''),
('4009','Lab Tour Video','A tour of the imaging lab.','Lab tour.','video','https://www.example.org/labtour.m4v'),
('4010','Society Page','The society page.','External page.','ext/html','https://www.example.org/society'),
('4011','Member Area','Sign-in pages for members.','Member area.','sso/html','https://www.example.org/members'),
('4012','Poster Instructions','How to prepare a poster.','Poster PDF.','int/pdf','posters.pdf');

CREATE TABLE mediaext (id TEXT PRIMARY KEY, name TEXT, desc TEXT, expires TEXT, summary TEXT, type TEXT, src TEXT, icon TEXT,
  url TEXT, category TEXT, size TEXT, metaid1 TEXT, metaid2 TEXT, metaid3 TEXT);
INSERT INTO mediaext (id, name, summary, type, src, icon, metaid1, metaid2, metaid3) VALUES
('6001','Sleep Spindles and Learning','A review of spindle activity during learning.','int/xpub','article1.html','1_1','Reviews','sleep','Li'),
('6002','Imaging Dendrites In Vivo','Methods for imaging dendrites.','int/xpub','article2.html','1_1','Methods','imaging','Silva'),
('4012','Poster Instructions','How to prepare a poster.','int/pdf','posters.pdf','','','','');

CREATE TABLE custom (id TEXT PRIMARY KEY, name TEXT, desc TEXT);
INSERT INTO custom VALUES ('welcome','Welcome','<html><body><h2>Welcome to ##CONFID##</h2><p>Logged in: ##LOGGEDIN##</p></body></html>'),
('statushelp','Status help','<html><body><h2>Status messages</h2><p>Network unavailable or airplane mode: the event data is updated once the device is online again.</p><p>Insufficient storage: free some space on the device so the event update can be downloaded.</p></body></html>');
CREATE TABLE templates (id TEXT PRIMARY KEY, name TEXT, desc TEXT);
INSERT INTO templates VALUES ('agenda_detail','Session detail','<html><head><meta name="viewport" content="width=##DEVICE_WIDTH##"></head><body><p>##EP_DATA_DESCRIPTION##</p><p>##SESSNUM## ##LOCATION##</p>##EP_WIDGET_SHARE##</body></html>');
CREATE TABLE widgets (id TEXT PRIMARY KEY, name TEXT, desc TEXT);
INSERT INTO widgets VALUES ('EP_WIDGET_SHARE','Share','<p>Share ##TITLE##</p>'),('EP_WIDGET_SHARE-1_0_0','Share','<p><a href="urn:norbera:all:share:agenda:##TID##">Share ##TITLE##</a></p>');

CREATE TABLE maps (id TEXT PRIMARY KEY, title TEXT, roomname TEXT, mapname TEXT, mapx TEXT, mapy TEXT);
INSERT INTO maps VALUES
('7001','Room 101','Room 101','Hall A','30','30'),('7002','Room 102','Room 102','Hall A','120','30'),
('7003','Ballroom A','Ballroom A','Hall A','80','90'),('7004','Booth 1','Booth 1','Exhibit Hall','20','60'),
('7005','Booth 2','Booth 2','Exhibit Hall','80','60'),('7006','Booth 3','Booth 3','Exhibit Hall','140','60');
CREATE TABLE mapfiles (id TEXT PRIMARY KEY, mapname TEXT, mappath TEXT, proofversion TEXT, width TEXT, height TEXT,
  thumbnail TEXT, venueid TEXT, tables TEXT);
INSERT INTO mapfiles VALUES ('8001','Hall A','hall_a.png','1','160','120',
'/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAMCAgMCAgMDAwMEAwMEBQgFBQQEBQoHBwYIDAoMDAsKCwsNDhIQDQ4RDgsLEBYQERMUFRUVDA8XGBYUGBIUFRT/2wBDAQMEBAUEBQkFBQkUDQsNFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBT/wAARCAAMABADASIAAhEBAxEB/8QAFQABAQAAAAAAAAAAAAAAAAAAAAj/xAAUEAEAAAAAAAAAAAAAAAAAAAAA/8QAFAEBAAAAAAAAAAAAAAAAAAAABv/EABQRAQAAAAAAAAAAAAAAAAAAAAD/2gAMAwEAAhEDEQA/ALNANQR//9k=','9001','agenda'),
('8002','Exhibit Hall','expo_hall.png','1','160','120',
'/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAMCAgMCAgMDAwMEAwMEBQgFBQQEBQoHBwYIDAoMDAsKCwsNDhIQDQ4RDgsLEBYQERMUFRUVDA8XGBYUGBIUFRT/2wBDAQMEBAUEBQkFBQkUDQsNFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBT/wAARCAAMABADASIAAhEBAxEB/8QAFQABAQAAAAAAAAAAAAAAAAAAAAj/xAAUEAEAAAAAAAAAAAAAAAAAAAAA/8QAFQEBAQAAAAAAAAAAAAAAAAAABQf/xAAUEQEAAAAAAAAAAAAAAAAAAAAA/9oADAMBAAIRAxEAPwCyABifv//Z','','agenda,exhibitors'),
('8003','Hall B','hall_a.png','1','160','120',
'/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAMCAgMCAgMDAwMEAwMEBQgFBQQEBQoHBwYIDAoMDAsKCwsNDhIQDQ4RDgsLEBYQERMUFRUVDA8XGBYUGBIUFRT/2wBDAQMEBAUEBQkFBQkUDQsNFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBT/wAARCAAMABADASIAAhEBAxEB/8QAFQABAQAAAAAAAAAAAAAAAAAAAAj/xAAUEAEAAAAAAAAAAAAAAAAAAAAA/8QAFAEBAAAAAAAAAAAAAAAAAAAABv/EABQRAQAAAAAAAAAAAAAAAAAAAAD/2gAMAwEAAhEDEQA/ALNANQR//9k=','9001','agenda');
CREATE TABLE venues (id TEXT PRIMARY KEY, name TEXT);
INSERT INTO venues VALUES ('9001','Convention Center');
CREATE TABLE categories (id TEXT PRIMARY KEY, name TEXT, color TEXT);
INSERT INTO categories VALUES ('1','Keynote','#B03A2E'),('2','Symposium','#1F618D'),('3','Workshop','#117A65'),('4','Poster','#7D3C98');

CREATE TABLE layout (id TEXT PRIMARY KEY, activity TEXT, label TEXT, url TEXT, icon TEXT);
INSERT INTO layout VALUES ('1','Agenda','Program','','tab_agenda'),('2','Speakers','Speakers','','tab_speakers'),
('3','Expo','Exhibitors','','tab_expo'),('4','Maps','Maps','','tab_maps'),('5','Media','Media','','tab_media'),
('6','Schedule','My Schedule','','tab_schedule'),('7','Members','Attendees','','tab_members'),('8','Search','Search','','tab_search');

CREATE TABLE defines (name TEXT PRIMARY KEY, value TEXT);
INSERT INTO defines VALUES ('DISCOVERABLE_DATA_LAST_UPDATED','1541030400'),('EP_WIDGET_SHARE','true'),
('EP_EXHIBITOR_FILTER_WIDGET_ENABLED','false');

CREATE TABLE alert (id TEXT PRIMARY KEY, name TEXT, desc TEXT, url TEXT, type TEXT, ts TEXT);
INSERT INTO alert VALUES ('1','Welcome','Registration opens at 8:00 in Hall A.','urn:norbera:SFN18:agenda:id:1001','alert','1541059200'),
('2','Room change','The poster session moved to Ballroom A.','','alert','1541145600');

CREATE TABLE user (confid TEXT, userid TEXT, first TEXT, last TEXT, image TEXT, name TEXT, state TEXT);
INSERT INTO user VALUES ('SFN18','u1','Eva','Novak','','Eva Novak',''),('SFN18','u2','Ada','Morgan','','Ada Morgan',''),
('SFN18','u3','Ben','Okafor','','Ben Okafor',''),('SFN18','u4','Femi','Adeyemi','','Femi Adeyemi','hide'),
('SFN18','u5','Gina','Rossi','','','');
CREATE TABLE messaging (confid TEXT, userid TEXT, eptable TEXT, tid TEXT, ts TEXT, val TEXT);
INSERT INTO messaging VALUES ('SFN18','u2','user','u1','1541030000','See you at the keynote.'),
('SFN18','u3','agenda','1002','1541030100','Great symposium line-up.'),('SFN18','u2','agenda','1002','1541030200','Slides will be online.');

-- dataindex: the lower-case words (2+ letters) of the searchable columns.
CREATE TABLE dataindex (word TEXT, eptable TEXT, tid TEXT);
CREATE INDEX dataindex_word ON dataindex (eptable, word);
WITH RECURSIVE
src(eptable, tid, txt) AS (
  SELECT 'agenda', id, title||' '||desc||' '||location||' '||sessnum||' '||category FROM agenda
  UNION ALL SELECT 'speakers', id, first||' '||last||' '||company||' '||position||' '||desc FROM speakers
  UNION ALL SELECT 'members', id, first||' '||last||' '||company||' '||position||' '||desc FROM members
  UNION ALL SELECT 'exhibitors', id, title||' '||desc||' '||replace(location,',',' ') FROM exhibitors
  UNION ALL SELECT 'media', id, name||' '||desc||' '||summary FROM media
  UNION ALL SELECT 'mediaext', id, name||' '||summary FROM mediaext),
split(eptable, tid, word, rest) AS (
  SELECT eptable, tid, '', lower(replace(replace(replace(replace(replace(txt,':',' '),',',' '),'.',' '),'-',' '),'''',' '))||' ' FROM src
  UNION ALL SELECT eptable, tid, substr(rest, 1, instr(rest, ' ') - 1), substr(rest, instr(rest, ' ') + 1) FROM split WHERE rest <> '')
INSERT INTO dataindex SELECT DISTINCT word, eptable, tid FROM split WHERE length(word) > 1;
