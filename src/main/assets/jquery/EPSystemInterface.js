/* epSystem: the app's system status messages through the Java bridge epSystemListener; set onStatus to hear each new status. */
function EPSystemInterface() { this.listener = null; this.onStatus = null; this.cb = {}; this.n = 0; }
EPSystemInterface.prototype = {
  Init: function (listener) { this.listener = listener; listener.Register(); window.addEventListener('unload', function () { listener.Unregister(); }); },
  GetStatus: function (f) { var id = 's' + (++this.n); this.cb[id] = f; this.listener.GetStatus(id); },
  PostStatus: function (msg) { this.listener.SetStatus(msg); },
  SetStatus: function (msg) { if (this.onStatus) this.onStatus(msg); },
  ReturnStatus: function (status, id) { var f = this.cb[id]; delete this.cb[id]; if (f) f(status); }
};
