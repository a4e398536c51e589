/*
 * Hands a finished request's NetworkResponse back to it: deliverResponse on code 0, deliverError
 * otherwise, unless the request is canceled or either object is null. A lazily created singleton
 * holds the delivery path; with no handler the callback runs on the caller's thread, otherwise it
 * is posted to the handler.
 */
package com.iflytek.statssdk.network;

import android.os.Handler;

import com.iflytek.statssdk.util.DebugLog;

public class ExecutorDelivery {

	private final String tag = "ExecutorDelivery";

	private static ExecutorDelivery instance;
    private Handler handler;
	
    private ExecutorDelivery() {
		handler = null;
    }

    
    public static ExecutorDelivery getInstance() {
        if (instance == null) {
            synchronized (ExecutorDelivery.class) {
                if (instance == null) {
                    instance = new ExecutorDelivery();
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Returns null until getInstance has run once.
     */
    public static ExecutorDelivery getExistingInstance(){
    	return instance;
    }
	
	public final void deliver(BaseRequest request, NetworkResponse response){
		// The handler is only ever set to null, in the constructor, so delivery runs inline on the
		// worker thread that finished the request.
		if (null == handler) {
		    new ResponseDeliveryRunnable(request, response).run();
		} else {
		    handler.post(new ResponseDeliveryRunnable(request, response));
		}
	}

	private final class ResponseDeliveryRunnable implements Runnable{
        private final BaseRequest mRequest;
        private final NetworkResponse mResponse;

        public ResponseDeliveryRunnable(BaseRequest request, NetworkResponse response) {
            mRequest = request;
            mResponse = response;
        }

        @Override
        public final void run() {
        	DebugLog.debug(tag, "ResponseDeliveryRunnable.run");
            if (mRequest == null || mResponse == null) {
            	DebugLog.debug(tag, "ResponseDeliveryRunnable.run | mRequest or mResponse is null");
                return;
            }
            
            if (mRequest.isCanceled()) {
            	DebugLog.debug(tag, "ResponseDeliveryRunnable.run | it's canceled, return");
                return;
            }

            // Code 0 is the success marker set by NetworkResponse.success; any other code goes to
            // deliverError.
            if(mResponse.code == 0){
            	DebugLog.debug(tag, "ResponseDeliveryRunnable.run | deliver succes");
            	
                mRequest.deliverResponse(mResponse.data);
            }else{
            	DebugLog.debug(tag, "ResponseDeliveryRunnable.run | deliver error");
            	
                mRequest.deliverError(mResponse.code, mResponse.message);
            }
        }
    }
}
