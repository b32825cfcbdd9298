/* epTable: a row of an event table, as an object, through the Java bridge epTableListener; callbacks get (ok, row, tname, tid[, rid]). */
function EPTableInterface() { this.listener = null; this.cb = {}; this.n = 0; }
EPTableInterface.prototype = {
  Init: function (listener) { this.listener = listener; },
  _id: function (f) { var id = 't' + (++this.n); this.cb[id] = f; return id; },
  _done: function (id, args) { var f = this.cb[id]; delete this.cb[id]; if (f) f.apply(null, args); },
  _row: function (s) { try { return s ? JSON.parse(s) : null; } catch (e) { return null; } },
  Get: function (tname, tid, f) { this.listener.Get(this._id(f), tname, tid); },
  GetTableData: function (tname, tid, rid, f) { this.listener.GetTableData(this._id(f), tname, tid, rid); },
  GetResponse: function (id, tname, tid, row, ok) { this._done(id, [ok, this._row(row), tname, tid]); },
  GetTableDataResponse: function (id, tname, tid, row, rid, ok) { this._done(id, [ok, this._row(row), tname, tid, rid]); }
};
