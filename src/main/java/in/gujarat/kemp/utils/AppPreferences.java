/*
 * Keeps the first-launch flag in the private preferences file "GujaratKemp". isFirstTimeApp
 * reports true until setIsFirstTimeApp stores a value. One Editor, made in the constructor, serves
 * every write, and commit saves the value synchronously.
 */
package in.gujarat.kemp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    SharedPreferences preference;
    SharedPreferences.Editor editor;

    private Context mContext;

    private static final String IS_FIRST_TIME = "firstTimeApp";


    public AppPreferences(Context context) {
        this.mContext = context;
        preference = context.getSharedPreferences("GujaratKemp", Context.MODE_PRIVATE);
        editor = preference.edit();
    }

    public boolean isFirstTimeApp() {
        return preference.getBoolean(IS_FIRST_TIME, true);
    }

    public void setIsFirstTimeApp(boolean value) {
        editor.putBoolean(IS_FIRST_TIME, value);
        editor.commit();
    }

}
