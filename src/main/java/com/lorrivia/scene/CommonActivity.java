/*
 * Generic host activity that shows one fragment, chosen by class through the launching intent;
 * Builder puts the class in the intent and starts the activity.
 */
package com.lorrivia.scene;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorrivia.R;

public class CommonActivity extends BaseActivity {
    /**
     * Intent extra key shared by Builder and onCreate.
     */
    private static final String PARAM_KEY_FRAGMENT = "param_key_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        // The class travels as a Serializable extra, since Class implements Serializable.
        final Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) getIntent().getSerializableExtra(PARAM_KEY_FRAGMENT);

        try {
            // Needs a public no-argument constructor; if instantiation fails, the error is printed
            // and the container stays empty.
            final Fragment fragment = fragmentClass.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * setFragment must be called before navigation.
     */
    public static class Builder {
        private Class<? extends Fragment> fragment;

        public Builder setFragment(Class<? extends Fragment> fragment) {
            this.fragment = fragment;
            return this;
        }

        public void navigation(Context context) {
            Intent intent = new Intent(context, CommonActivity.class);
            intent.putExtra(PARAM_KEY_FRAGMENT, fragment);
            context.startActivity(intent);
        }
    }
}
