// The plugin scripts cordova.js loads: one module that gives the page an object per plugin the
// app registers in res/xml/config.xml.
cordova.define('cordova/plugin_list', function (require, exports, module) {
    module.exports = [
        {
            "id": "com.welbefen.mx.plugins",
            "file": "plugins/com.welbefen.mx/www/mx.js",
            "pluginId": "com.welbefen.mx",
            "runs": true
        }
    ];
    module.exports.metadata = {
        "com.welbefen.mx": "1.0.0"
    };
});
