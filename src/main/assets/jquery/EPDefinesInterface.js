/* epDefine: the event's defines through the Java bridge epDefinesListener; callbacks get (ok, value, name[, json]). */
function EPDefinesInterface() { this.listener = null; this.cb = {}; this.n = 0; }
EPDefinesInterface.prototype = {
  Init: function (listener) { this.listener = listener; },
  _id: function (f) { var id = 'd' + (++this.n); this.cb[id] = f; return id; },
  _done: function (id, args) { var f = this.cb[id]; delete this.cb[id]; if (f) f.apply(null, args); },
  Get: function (name, f) { this.listener.Get(this._id(f), name); },
  GetDefine: function (name, json, f) { this.listener.GetDefine(this._id(f), name, json); },
  GetResponse: function (id, name, val, ok) { this._done(id, [ok, val, name]); },
  GetResponse2: function (id, name, val, json, ok) { this._done(id, [ok, val, name, json]); }
};
