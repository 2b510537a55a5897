/*
 * Handles incoming links without a layout. A VIEW intent that carries data has its URI string
 * passed to LinkHandler, and the activity finishes whatever the intent held.
 */
package cc.dorledex.minor;

import android.content.Intent;
import android.os.Bundle;

import cc.dorledex.minor.common.util.LinkHandler;

public class UrlAty extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleViewIntent();
    }

    void handleViewIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if(Intent.ACTION_VIEW.equals(action)){
            if(intent.getData() != null){
                LinkHandler.handle(this, intent.getDataString());
            }
        }
        finish();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
