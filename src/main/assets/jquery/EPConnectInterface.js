/* epConnect: the user's profile items through the Java bridge epConnectListener; each call takes a callback that gets the bridge's answer. */
function EPConnectInterface() { this.listener = null; this.cb = {}; this.n = 0; this.userIdCb = []; this.blockedCb = []; }
EPConnectInterface.prototype = {
  Init: function (listener) { this.listener = listener; },
  _id: function (f) { var id = 'c' + (++this.n); this.cb[id] = f; return id; },
  _done: function (id, args) { var f = this.cb[id]; delete this.cb[id]; if (f) f.apply(null, args); },
  Set: function (tid, type, key, idx, val, f) { this.listener.Set(this._id(f), tid, type, key, idx, 'store', val); },
  Remove: function (tid, type, key, idx, f) { this.listener.Set(this._id(f), tid, type, key, idx, 'remove', ''); },
  Get: function (tid, type, key, idx, f) { this.listener.Get(this._id(f), tid, type, key, idx); },
  GetUserId: function (f) { this.userIdCb.push(f); this.listener.GetUserId(''); },
  GetLastItem: function (tid, type, f) { this.listener.GetLastItem(this._id(f), tid, type); },
  GetTime: function (f) { this.listener.GetTime(this._id(f)); },
  Login: function () { this.listener.Login(); },
  GetLoggedIn: function (f) { this.listener.GetLoggedIn(this._id(f)); },
  IsUserBlocked: function (f) { this.blockedCb.push(f); this.listener.IsUserBlocked(''); },
  SetResponse: function (id, tid, type, key, idx, val, ok) { this._done(id, [ok, val, tid, type, key, idx]); },
  GetResponse: function (id, tid, type, key, idx, val, ok) { this._done(id, [ok, val, tid, type, key, idx]); },
  GetLastItemResponse: function (id, tid, type, key, idx, ts, val, ok) { this._done(id, [ok, val, key, idx, ts]); },
  GetTimeResponse: function (id, datetime, ts) { this._done(id, [datetime, ts]); },
  GetLoggedInResponse: function (id, loggedIn) { this._done(id, [loggedIn === 'true']); },
  GetUserIdResponse: function (userId, ok) { var f = this.userIdCb.shift(); if (f) f(ok, userId); },
  IsUserBlockedResponse: function (blocked, ok) { var f = this.blockedCb.shift(); if (f) f(blocked === 'true'); }
};
