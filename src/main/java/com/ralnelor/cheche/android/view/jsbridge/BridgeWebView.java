/*
 * Keeps three pieces of state: callbacks waiting for a script's return URL keyed by function name,
 * handlers keyed by name, and a buffer of outgoing messages. flushMessageQueue registers a
 * callback and runs the page's fetch function, and handlerReturnData later hands that callback the
 * queue JSON. Each parsed message goes to a handler together with a reply function that queues a
 * response. Replies stay in startupMessage while that list is non-null, and are sent at once
 * through dispatchMessage after it is set to null.
 */
package com.ralnelor.cheche.android.view.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带网页桥的 WebView：网页通过 WebViewJavascriptBridge.callHandler(名字, 数据, 回调) 或 send(数据, 回调)
 * 把消息放进脚本里的队列，再让 WebViewClient 收到 yy:// 地址；App 取回队列（flushMessageQueue），
 * 交给按名字注册的处理者（没有名字的交给默认处理者），处理者的回复再送回网页的回调。
 */
@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView {

    // App 等待网页交回结果的函数（以函数名为键）
    private Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    /**
     * One handler per name; registering the same name again replaces the earlier one.
     */
    private Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    // 网页脚本就绪前要发的消息，页面加载完后由 WebViewClient 发出
    private List<Message> startupMessage = new ArrayList<Message>();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every exchange runs through javascript: URLs, which need script enabled.
        getSettings().setJavaScriptEnabled(true);
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    /**
     * Passing null switches queueMessage from buffering to sending at once.
     */
    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored, so it cannot clear a name.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    // url 为 yy://return/{函数名}/{数据}，已经 URL 解码
    public void handlerReturnData(String url) {
        String functionName = BridgeUtil.getFunctionFromReturnUrl(url);
        // remove makes each callback fire at most once; a return URL with no waiting callback is
        // dropped.
        CallBackFunction f = responseCallbacks.remove(functionName);
        if (f != null) {
            f.onCallBack(BridgeUtil.getDataFromReturnUrl(url));
        }
    }

    // 取回网页的消息队列并逐条交给处理者
    public void flushMessageQueue() {
        loadUrl(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA, new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
                // Null when the return URL had no data part.
                if (data == null) {
                    return;
                }
                for (Message m : Message.toArrayList(data)) {
                    // Each message gets its own reply function, bound to its callbackId.
                    final String callbackId = m.getCallbackId();
                    CallBackFunction responseFunction = new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            // 网页没有给回调就不回复
                            if (callbackId == null) {
                                return;
                            }
                            Message responseMsg = new Message();
                            responseMsg.setResponseId(callbackId);
                            responseMsg.setResponseData(data);
                            queueMessage(responseMsg);
                        }
                    };
                    // A missing name selects the default handler; an unknown name finds no
                    // handler, and the message is dropped without a reply.
                    BridgeHandler handler = m.getHandlerName() == null ? defaultHandler
                            : messageHandlers.get(m.getHandlerName());
                    if (handler != null) {
                        handler.handler(m.getData(), responseFunction);
                    }
                }
            }
        });
    }

    private void loadUrl(String jsUrl, CallBackFunction returnCallback) {
        // Registered before loading so the return URL can find it; there is one pending callback
        // per function name, and a later call replaces an earlier one.
        responseCallbacks.put(BridgeUtil.parseFunctionName(jsUrl), returnCallback);
        loadUrl(jsUrl);
    }

    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    // 把消息交给网页脚本（作为 JS 字符串传入，% 需转义，见 BridgeUtil.webViewLoadLocalJs）
    public void dispatchMessage(Message m) {
        // JSONObject.quote turns the JSON into a JS string literal, for example {"responseId":"a"}
        // becomes "{\"responseId\":\"a\"}".
        loadUrl(String.format(BridgeUtil.JS_HANDLE_MESSAGE_FROM_JAVA,
                JSONObject.quote(m.toJson()).replace("%", "%25")));
    }
}
