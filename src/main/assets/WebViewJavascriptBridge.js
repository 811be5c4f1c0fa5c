/* 网页桥：由 App 在页面加载完后注入（BridgeUtil.webViewLoadLocalJs）。行会被拼成一行，只用块注释，语句以分号结尾 */
(function() {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var messagingIframe = document.createElement('iframe');
    messagingIframe.style.display = 'none';
    document.documentElement.appendChild(messagingIframe);

    var sendMessageQueue = [];
    var responseCallbacks = {};
    var uniqueId = 1;

    /* 消息入队，用 yy:// 地址通知 App 来取 */
    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendMessageQueue.push(message);
        messagingIframe.src = 'yy://__QUEUE_MESSAGE__/';
    }

    /* 交给 App 的默认处理者 */
    function send(data, responseCallback) {
        doSend({ data: data }, responseCallback);
    }

    /* 交给 App 按名字注册的处理者，如 callNative */
    function callHandler(handlerName, data, responseCallback) {
        doSend({ handlerName: handlerName, data: data }, responseCallback);
    }

    /* App 取队列：经 yy://return/_fetchQueue/ 交回 */
    function _fetchQueue() {
        var messageQueueString = JSON.stringify(sendMessageQueue);
        sendMessageQueue = [];
        messagingIframe.src = 'yy://return/_fetchQueue/' + encodeURIComponent(messageQueueString);
    }

    /* App 的回复：交给等待它的回调 */
    function _handleMessageFromNative(messageJSON) {
        var message = JSON.parse(messageJSON);
        var responseCallback = responseCallbacks[message.responseId];
        if (responseCallback) {
            delete responseCallbacks[message.responseId];
            responseCallback(message.responseData);
        }
    }

    window.WebViewJavascriptBridge = {
        send: send,
        callHandler: callHandler,
        _fetchQueue: _fetchQueue,
        _handleMessageFromNative: _handleMessageFromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
