package org.welnodex;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the SDK's own screens other than the offer wall.
 */
public abstract class WelnoDexActivity extends AppCompatActivity {
}
