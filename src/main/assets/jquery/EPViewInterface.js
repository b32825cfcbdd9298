/* epView: the hosting screen through the Java bridge epViewListener; set onPause/onResume to hear the screen's pause and resume. */
function EPViewInterface() { this.listener = null; this.onPause = null; this.onResume = null; }
EPViewInterface.prototype = {
  Init: function (listener) { this.listener = listener; },
  Close: function () { this.listener.Close(); },
  CloseAndLaunch: function (urn) { this.listener.CloseAndLaunch(urn); },
  Redraw: function (urn) { this.listener.Redraw(urn || ''); },
  OnPause: function () { if (this.onPause) this.onPause(); },
  OnResume: function () { if (this.onResume) this.onResume(); }
};
