// Stand-in for the vendor toolkit's base activity (outside code that can't be had): the app's
// screens extend it, and nothing else is called on it.
package cn.com.senter.toolkit.app;

import android.support.v7.app.AppCompatActivity;

public class RootAppCompatActivity extends AppCompatActivity {
}
