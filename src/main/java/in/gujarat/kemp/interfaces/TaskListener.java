/*
 * Reports a task's outcome, either a result object or an error message, tagged by request type.
 */
package in.gujarat.kemp.interfaces;

import in.gujarat.kemp.managers.network.RequestType;

public interface TaskListener {
    public void onResponse(Object object, RequestType requestType);

    public void onError(String message, RequestType requestType);
}
