// Injected by the app (MXCommon) into every page it shows: a page that did not load cordova.js
// itself gets the app's copy, asked for beside this script with the same "?mxinject" query so
// that the app answers it from its own files.
(function () {
    if (window.cordova) {
        return;
    }
    var self = document.currentScript ? document.currentScript.src : '';
    var query = self.indexOf('?') >= 0 ? self.substring(self.indexOf('?')) : '?mxinject';
    var base = self.replace(/\?.*$/, '');
    base = base.substring(0, base.lastIndexOf('/') + 1);
    var script = document.createElement('script');
    script.setAttribute('type', 'text/javascript');
    script.setAttribute('src', base + 'cordova.js' + query);
    document.head.appendChild(script);
})();
