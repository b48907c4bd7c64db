/*
 * Receives completion of a Boolean-valued Task and takes no action on its result, success or
 * failure.
 */
package elbebex;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class BooleanTaskListener implements OnCompleteListener<Boolean> {
    public BooleanTaskListener() {
    }

    @Override
    public void onComplete(Task<Boolean> task) {
    }
}
