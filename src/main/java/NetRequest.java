/*
 * Sends one request over HTTP and parses the reply into responseData. The constructor stamps a
 * requestId from NetworkPoller and can seed requestParams with a session key; callers add more
 * with setParam, set mode, then call send. In modes 0 and 6, send serialises requestParams with
 * NetworkPoller.buildRequest, POSTs it and, on HTTP 200, parses the body with
 * NetworkPoller.readResponse. Other modes only open the connection and read the response code.
 * send also updates shared NetworkPoller counters (bytes, send time, latency) and this class's
 * static activeCount and stepCounter.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetRequest
{
    public static final byte[] HEADER = {69, 71, 78, 1, 3, 1, 4, 0, 0, 6};
    public byte protocol;
    public short requestId;
    public static final byte[] CLOSE_MESSAGE_1 = new byte[6];
    /**
     * Only set to true, so an HTTP 200 body is always read.
     */
    private boolean keepBody = true;
    public String url = null;
    /**
     * Number of sends in progress, shared by all instances: raised after the URL check and lowered
     * in the finally block, so a failing send still decrements it.
     */
    public static int activeCount = 0;
    /**
     * Reset at the start of each send and raised after each stage, so its value after a failure
     * shows how far the latest send got.
     */
    public static int stepCounter = 0;
    private String error = null;
    public Hashtable requestParams = new Hashtable();
    public Hashtable responseData = new Hashtable();
    public int resultCode;
    public byte mode;

    static
    {
        CLOSE_MESSAGE_1[0] = (byte) 254;
        CLOSE_MESSAGE_1[1] = (byte) 0;
        CLOSE_MESSAGE_1[2] = (byte) 0;
        CLOSE_MESSAGE_1[3] = (byte) 0;
        CLOSE_MESSAGE_1[4] = (byte) 0;
        CLOSE_MESSAGE_1[5] = (byte) 1;
    }

    /**
     * Each instance takes the next value of NetworkPoller.nextRequestId. A null session key leaves
     * requestParams empty.
     */
    public NetRequest(String url_, byte[] sessionKey_, byte protocol_)
    {
        url = url_;
        protocol = protocol_;
        requestId = NetworkPoller.nextRequestId++;
        if(sessionKey_ != null)
        {
            setParam(NetworkPoller.SESSION_KEY, sessionKey_);
        }
    }

    public final void setParam(Byte key_, Object value_) 
    {
        requestParams.put(key_, value_);
    }
    /**
     * Reads from responseData, the parsed reply, not from the parameters set for sending.
     */
    public final Object getParam(Byte key_) 
    {
        return responseData.get(key_);
    }

    public final int send()
    {
        resultCode = 0;
        if(url == null)
        {
            // A missing URL returns 40 before any connection is opened or any counter changes.
            resultCode = 40;
            return resultCode;
        }
        activeCount += 1;
        stepCounter = 0;

        HttpConnection httpCon = null;
        OutputStream sendStream = null;
        InputStream recvStream = null;

        try
        {
            httpCon = (HttpConnection) Connector.open(url);
            
            stepCounter += 1;
            // Modes other than 0 and 6 write no body and go straight to reading the response code.
            switch(mode)
            {
                default:
                    break;
                    
                case 0:
                case 6:
                    byte[] fastpacket = NetworkPoller.buildRequest(requestParams, false, protocol, requestId);
                    stepCounter += 1;
                    httpCon.setRequestMethod(HttpConnection.POST);
                    // The length is set explicitly from the built packet, so the server receives
                    // the exact body size.
                    httpCon.setRequestProperty("Content-Length", Integer.toString(fastpacket.length));
                    if(NetworkPoller.keepAliveEnabled)
                    {
                        httpCon.setRequestProperty("Connection", "Keep-Alive");
                    }
                    stepCounter += 1;
                    sendStream = httpCon.openOutputStream();
                    stepCounter += 1;
                    sendStream.write(fastpacket);
                    NetworkPoller.lastSendTime = System.currentTimeMillis();
                    NetworkPoller.totalBytes += fastpacket.length;
                    stepCounter += 1;
                    break;
                }
            
            int responseCode = httpCon.getResponseCode();
            // lastSendTime is set above only in modes 0 and 6, so in other modes this measures
            // from the send time recorded last.
            NetworkPoller.lastLatency = (short)(System.currentTimeMillis() - NetworkPoller.lastSendTime);
            stepCounter += 1;
            
            if(responseCode == HttpConnection.HTTP_OK)
            {
                if(!keepBody)
                {
                    resultCode = 0;
                    return resultCode;
                }
                
                stepCounter += 1;
                
                int contentLen = (int)httpCon.getLength();
                // getLength gives -1 when the server sends no length, and the max keeps that from
                // lowering the byte total.
                NetworkPoller.totalBytes += Math.max(0, contentLen);
                recvStream = httpCon.openInputStream();
                switch(mode)
                {
                case 0:
                   
                case 6:
                    NetworkPoller.readResponse(recvStream, responseData, true);
                    break;
                }
                stepCounter += 1;
            }
            else if (responseCode == HttpConnection.HTTP_UNAVAILABLE)
            {
                // Returns before the error check and the reply lookup below, but the finally block
                // still closes every stream and the connection.
                resultCode = 503;
                return resultCode;
            }
            else
            {
                resultCode = 42;
            }
        }
        catch(SecurityException unused)
        {
            // Mode 3 maps both a security refusal and an I/O failure to 404; other modes use 203
            // for a refusal and 42 for I/O errors.
            if(mode == 3)
            {
                resultCode = 404;
            }
            else
            {
                resultCode = 203;
            }
        }
        catch(IOException unused)
        {
            if(mode == 3)
            {
                resultCode = 404;
            }
            else
            {
                resultCode = 42;
            }
        }
        finally
        {
            // The input stream is closed first, then the output stream, then the connection; a
            // failing close skips none of the others.
            stepCounter += 1;
            try
            {
                if(recvStream != null)
                {
                    recvStream.close();
                }
            }
            catch(IOException unused)
            {
            }
            try
            {
                if(sendStream != null)
                {
                    sendStream.close();
                }
            }
            catch(IOException unused)
            {
            }
            activeCount -= 1;
            try
            {
                if(httpCon != null)
                {
                    httpCon.close();
                }
            }
            catch(IOException unused)
            {
            }
        }
        
        if(error != null)
        {
            resultCode = 41;
        }
        // 0 here means HTTP 200 with no local error, so in modes 0 and 6 the final code is read
        // from the parsed reply under NetworkPoller.resultCodeKey.
        if(resultCode == 0 && (mode == 0 || mode == 6))
        {
            resultCode = ((Integer)responseData.get(NetworkPoller.resultCodeKey)).intValue();
        }
        
//RETURN THE FINAL RESULT
        return resultCode;
    }
}
