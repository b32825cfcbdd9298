/* epFeed: the feed bridge epFeedListener, when the app registers one (none is registered today, so epFeed stays idle). */
var epFeedListener = window.epFeedListener || null;
function EPFeedInterface() { this.listener = null; }
EPFeedInterface.prototype = {
  Init: function (listener) { this.listener = listener; }
};
