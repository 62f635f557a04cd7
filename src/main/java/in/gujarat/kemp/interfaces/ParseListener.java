/*
 * Converts a response string into an object for its request type.
 */
package in.gujarat.kemp.interfaces;

import in.gujarat.kemp.managers.network.RequestType;

public interface ParseListener {
    public Object onParse(String jsonString, RequestType requestType);
}
