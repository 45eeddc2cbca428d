cordova.define("com.welbefen.mx.plugins", function (require, exports, module) {
    // window.MXCommon, window.MXFile, ... : every action of a plugin is a function of that name.
    //   MXCommon.getCurrentUser(function (user) {...}, function (error) {...});
    //   MXCommon.checkLicense(ok, fail, "gtasks");        // callbacks first, then the arguments
    //   MXCommon.checkLicense("gtasks").then(ok, fail);   // or, without callbacks, a Promise
    var exec = require('cordova/exec');
    var services = ["MXCommon", "MXFile", "Chat", "Contacts", "Share", "MXSetting", "MXMedal"];

    function call(service, action, argv) {
        var args = Array.prototype.slice.call(argv);
        if (typeof args[0] === 'function' || typeof args[1] === 'function') {
            var success = args.shift();
            var error = args.shift();
            exec(success, error, service, action, args);
            return undefined;
        }
        return new Promise(function (resolve, reject) {
            exec(resolve, reject, service, action, args);
        });
    }

    function plugin(service) {
        return new Proxy({}, {
            get: function (target, action) {
                if (typeof action !== 'string' || action === 'then') {
                    return undefined;
                }
                return function () {
                    return call(service, action, arguments);
                };
            }
        });
    }

    for (var i = 0; i < services.length; i++) {
        if (!window[services[i]]) {
            window[services[i]] = plugin(services[i]);
        }
    }
});
