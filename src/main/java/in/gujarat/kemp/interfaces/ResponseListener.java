/*
 * Receives a result object with the request type that produced it.
 */
package in.gujarat.kemp.interfaces;

import in.gujarat.kemp.managers.network.RequestType;

public interface ResponseListener {
    public void onResponse(Object object, RequestType requestType);

}
