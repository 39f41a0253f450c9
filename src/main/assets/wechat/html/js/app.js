/*
 * Shared by the module pages that FECordovaActivity shows. The app answers through its Cordova
 * plugins (res/xml/config.xml): AppInit "appinit" gives the server's base URL, PluginCloseActivity
 * "close" closes the page and "log" writes to the app's log, PluginDownLoad "FileDownload" fetches
 * a file of the server into the app's download folder.
 */
var app = {
    base: '',

    /** A parameter of the page's address, e.g. activeid; '' when absent. */
    param: function (name) {
        var match = new RegExp('[?&]' + name + '=([^&#]*)').exec(location.search);
        return match ? decodeURIComponent(match[1]) : '';
    },

    log: function (text) {
        cordova.exec(null, null, 'PluginCloseActivity', 'log', [String(text)]);
    },

    close: function () {
        cordova.exec(null, null, 'PluginCloseActivity', 'close', []);
    },

    /** Downloads the server's attachment with the id; the app then offers to open it. */
    download: function (id, name, fileType) {
        cordova.exec(null, null, 'PluginDownLoad', 'FileDownload',
            [app.base + '/servlet/mobileAttachmentServlet?id=' + encodeURIComponent(id), name, id, fileType]);
    },

    /** Runs start once the app has told the page its server. */
    ready: function (start) {
        document.addEventListener('deviceready', function () {
            cordova.exec(function (url) {
                app.base = url;
                app.log('server ' + url);
                start();
            }, function (error) {
                app.log('appinit failed: ' + error);
            }, 'AppInit', 'appinit', []);
        }, false);
        document.getElementById('close').onclick = app.close;
    }
};
