/*
 * Runs one server request on a background thread and reports the outcome to a TaskListener on the
 * main thread. The request URL is the base URL plus the request type's method name, and the form
 * body is given at construction, so execute() needs no arguments. A progress dialog is shown in
 * onPreExecute when the flag allows it, and it is dismissed in onCancelled or onPostExecute. A
 * status of "true" goes to onResponse; any other status goes to onError with a message.
 */
package in.gujarat.kemp.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.RequestBody;

import in.gujarat.kemp.R;
import in.gujarat.kemp.application.BJPKempApplication;
import in.gujarat.kemp.configuration.AppConstants;
import in.gujarat.kemp.configuration.JSONConstants;
import in.gujarat.kemp.entities.BaseResponseEntity;
import in.gujarat.kemp.entities.ContentResponseEntity;
import in.gujarat.kemp.interfaces.TaskListener;
import in.gujarat.kemp.managers.bjpkemp.BJPKempManager;
import in.gujarat.kemp.managers.network.RequestType;

public class AsyncTaskForNetworkManager extends AsyncTask<RequestBody, String, Object>
{
	private TaskListener taskListener;
	private RequestBody requestBody;

	private Context context;
	private RequestType requestType;
	private boolean isProgressDialogVisible = true;

	/**
	 * This constructor always shows the progress dialog.
	 */
	public AsyncTaskForNetworkManager(Context context, TaskListener taskListener, RequestType requestType,
			RequestBody requestBody)
	{
		this.taskListener = taskListener;
		this.requestType = requestType;
		this.requestBody = requestBody;
		this.context = context;
		this.isProgressDialogVisible = true;
	}

	public AsyncTaskForNetworkManager(Context context, TaskListener taskListener, RequestType requestType,
			RequestBody requestBody, boolean isProgressDialogVisibility)
	{
		this.taskListener = taskListener;
		this.requestType = requestType;
		this.requestBody = requestBody;
		this.context = context;
		this.isProgressDialogVisible = isProgressDialogVisibility;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if (isProgressDialogVisible)
		{
			BJPKempApplication.showProgressDialog(context);
		}
	}

	@Override
	protected Object doInBackground(RequestBody... params)
	{
		// For a request type without a case, result stays null.
		Object result = null;

		try
		{
			switch (requestType)
			{
				case GET_CONTENTS:
					// onPostExecute casts this result to ContentResponseEntity, so this call must
					// return that type.
					result = BJPKempManager.getInstance().getContents(AppConstants.URL + RequestType.GET_CONTENTS.getMethodName(), requestBody);
					break;

				case SAVE_CREDENTIALS:
					result = BJPKempManager.getInstance().saveCredentials(AppConstants.URL + RequestType.SAVE_CREDENTIALS.getMethodName(), requestBody);
					break;
			}

		} catch (Exception e)
		{
			// Cancelling while doInBackground runs makes AsyncTask call onCancelled instead of
			// onPostExecute. The listener then gets an empty message.
			cancel(true);
		}

		return result;
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		BJPKempApplication.dismissProgressDialog();
		taskListener.onError("", requestType);
	}

	@Override
	protected void onPostExecute(Object object)
	{
		super.onPostExecute(object);
		BJPKempApplication.dismissProgressDialog();
		if (object != null)
		{
			switch (requestType)
			{
				case GET_CONTENTS:
					// The status is compared ignoring case, so "TRUE" also counts as success.
					if (((ContentResponseEntity) object).getResponseStatus().equalsIgnoreCase(JSONConstants.SUCCESS_RESPONSE_STATUS))
					{
						taskListener.onResponse(object, requestType);
					} else
					{
						ContentResponseEntity contentResponseEntity = (ContentResponseEntity) object;
						String errorMsg;
						// A status such as "False" passes the server's own message on. Any other
						// value, for example "999", is replaced by the generic server-error
						// string.
						if (contentResponseEntity.getResponseStatus().equalsIgnoreCase("false"))
						{
							errorMsg = contentResponseEntity.getResponseMessage();
						} else
						{
							errorMsg = context.getString(R.string.msg_server_error);
						}
						taskListener.onError(errorMsg, requestType);
					}
					break;

				case SAVE_CREDENTIALS:
					// The save-credentials result is treated as a plain BaseResponseEntity with
					// the same three-way status handling.
					if (((BaseResponseEntity) object).getResponseStatus().equalsIgnoreCase(JSONConstants.SUCCESS_RESPONSE_STATUS))
					{
						taskListener.onResponse(object, requestType);
					} else
					{
						BaseResponseEntity loginResponseEntity = (BaseResponseEntity) object;
						String errorMsg;
						if (loginResponseEntity.getResponseStatus().equalsIgnoreCase("false"))
						{
							errorMsg = loginResponseEntity.getResponseMessage();
						} else
						{
							errorMsg = context.getString(R.string.msg_server_error);
						}
						taskListener.onError(errorMsg, requestType);
					}
					break;
			}

		} else
		{
			cancel(true);
		}
	}
}
