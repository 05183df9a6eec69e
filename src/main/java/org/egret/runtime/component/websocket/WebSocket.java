/*
 * Connects a native object, identified by the long pointer given at construction, to a WebSocket
 * client. open parses the URL with UriParser and connects, while send and close forward to that
 * client, so open must run before either. Each client event calls a static native method with the
 * pointer. Close delivery has two modes chosen by the static useOldMode flag. In one mode it runs
 * at once on the client's callback thread. In the other it waits delayMs4OnClose milliseconds on
 * the main looper and then runs on a new thread. After the close is delivered, the client's copy
 * of the pointer is reset to zero.
 */
package org.egret.runtime.component.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;

import org.egret.java_websocket.client.WebSocketClient;
import org.egret.java_websocket.handshake.ServerHandshake;

public class WebSocket
{
    /**
     * Static, so the mode and the delay apply to every connection; both are read each time onClose
     * runs.
     */
    public static boolean useOldMode = false;
    public static int delayMs4OnClose = 20;

    public WebSocket(long cPtr)
    {
        _cPtr = cPtr;
    }

    public void open(String url)
    {
        try
        {
            client = new MyWebSocketClient(url, _cPtr);
            // A negative value turns off the library's lost-connection ping check.
            client.setConnectionLostTimeout(-1);
            client.connect();
        }
        catch (Exception e)
        {
            // If the client cannot be created, client keeps its previous value, which is null
            // before the first open, and send or close then throws NullPointerException.
            e.printStackTrace();
        }
    }

    public void send(String message)
    {
        client.send(message);
    }

    public void send(byte[] data)
    {
        client.send(data);
    }

    public void close()
    {
        client.close();
    }

    public void destroy()
    {
        close();
    }

    private static class MyWebSocketClient extends WebSocketClient
    {
        /**
         * Not final, because it is set to 0 once onclose has been delivered; any callback after
         * that passes 0 to native code.
         */
        private long _cptr;
        private final Handler handler;

        MyWebSocketClient(String url, long cPtr)
        {
            super(new UriParser(url));
            _cptr = cPtr;
            // Tied to the main looper, so the delayed close timer runs there and not on the socket
            // thread.
            handler = new Handler(Looper.getMainLooper());
            Log.d("EgretNative", "J: WS: (useOldMode:" + useOldMode + ", delay: " + delayMs4OnClose + ")");
        }

        @Override
        public void onOpen(ServerHandshake handshakedata)
        {
            onopen(_cptr);
        }

        @Override
        public void onMessage(String message)
        {
            ontextmessage(_cptr, message);
        }

        @Override
        public void onMessage(ByteBuffer bytes)
        {
            // array() passes the buffer's whole backing array, without regard to position or
            // limit.
            onbinarymessage(_cptr, bytes.array());
        }

        @Override
        public void onClose(final int code, final String reason, final boolean remote)
        {
            if (useOldMode)
            {
                onclose(_cptr, code, reason);
                Log.d("EgretNative", "J: WS: closed (code:" + code + "reason: " + reason + ")");
                _cptr = 0;
            }
            else
            {
                // Callbacks that arrive during the delay still carry the old pointer, since it is
                // cleared only after onclose has run.
                handler.postDelayed(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // deliver the close callback on a separate thread after the delay
                            new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    onclose(_cptr, code, reason);
                                    Log.d("EgretNative", "J: WS: closed (code:" + code + "reason: " + reason + ")");
                                    _cptr = 0;
                                }
                            }).start();
                        }
                    },
                    delayMs4OnClose);
            }
        }

        @Override
        public void onError(Exception error)
        {
            if (error != null)
            {
                Log.e("EgretNative", "J: WS: error (exception: " + error.getMessage() + ")");
                // getMessage may itself return null, which is then passed on; a null exception
                // sends an empty string instead.
                onerror(_cptr, error.getMessage());
            }
            else
            {
                Log.e("EgretNative", "J: WS: error (unknown reason)");
                onerror(_cptr, "");
            }
        }
    }

    private WebSocketClient client;
    private long _cPtr;


    private static native void onopen(long cPtr);

    private static native void onbinarymessage(long cPtr, byte[] message);

    private static native void ontextmessage(long cPtr, String message);

    private static native void onclose(long cPtr, int code, String reason);

    private static native void onerror(long cPtr, String error);
}
