/*
 * Dispatches activity lifecycle events to plugin objects loaded by class name. registerClass loads
 * a class, creates one instance and records the names of its public methods in three static lists
 * kept in step by index. Each forwarding method walks the lists, and when the recorded names
 * contain the event name, it looks up the method with exact parameter types and invokes it on that
 * instance. A plugin needs no interface; it is called when it declares a public method with the
 * matching name and signature. Calls happen in registration order, on whatever thread calls the
 * forwarding method.
 */
package com.cocos.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;

public class TJSDKWrapper {

    private static final String TAG = "Cocos_TJSDKWrapper";
    /**
     * The lists are static and never cleared, so registrations last for the whole process; a class
     * is registered once, however many activity instances ask for it.
     */
    private static ArrayList<Class<?>> mClasses = new ArrayList<Class<?>>();
    /**
     * Entry i is the instance created for mClasses entry i.
     */
    private static ArrayList<Object> mObjects = new ArrayList<Object>();
    /**
     * Entry i holds the public method names of mClasses entry i. Inherited ones, such as Object's,
     * are included, and overloaded names appear more than once.
     */
    private static ArrayList<ArrayList<String>> mClassMethods = new ArrayList<ArrayList<String>>();
    /**
     * The instance has no state of its own; all forwarding reads the static lists.
     */
    private static TJSDKWrapper mInstance = null;

    public TJSDKWrapper() {
    }

    /**
     * Needs a public no-arg constructor. The class is added only once its instance exists, so a
     * class that cannot be made leaves the three lists the same length.
     */
    public static void registerClass(String className) {
        try {
            // An unknown name throws ClassNotFoundException, which is caught below, so nothing is
            // added.
            Class<?> clazz = Class.forName(className);
            // Checked before instantiation, so a repeated name creates no second object.
            if (mClasses.contains(clazz)) {
                return;
            }
            // Throws for abstract classes and for classes without an accessible no-arg
            // constructor; the catch below then leaves all three lists unchanged.
            Object obj = clazz.newInstance();
            mClasses.add(clazz);
            mObjects.add(obj);
            ArrayList<String> methodNames = new ArrayList<String>();
            // Only names are stored, without parameter types, so the name check in each forwarding
            // method matches any overload.
            for (int i = 0; i < clazz.getMethods().length; i++) {
                methodNames.add(clazz.getMethods()[i].getName());
            }

            mClassMethods.add(methodNames);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Created on first call; because the lists are static, any instance would forward to the same
     * plugins.
     */
    public static TJSDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new TJSDKWrapper();
        }
        return mInstance;
    }

    public void onCreate(Context context) {
        // One try surrounds the whole loop. If getMethod finds no exact signature (the name
        // matched a different overload) or the plugin's method throws, the catch ends the loop and
        // later plugins miss this event.
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onCreate")) {
                    // Requires a public onCreate taking exactly a Context; a plugin declaring a
                    // subtype such as Activity is not found.
                    mClasses.get(i).getMethod("onCreate", new Class[]{
                            android.content.Context.class
                    }).invoke(mObjects.get(i), new Object[]{
                            context
                    });
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onResume() {
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onResume")) {
                    // An empty Class array means only a public no-argument onResume matches.
                    mClasses.get(i).getMethod("onResume", new Class[0])
                            .invoke(mObjects.get(i), new Object[0]);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onPause() {
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onPause")) {
                    mClasses.get(i).getMethod("onPause", new Class[0])
                            .invoke(mObjects.get(i), new Object[0]);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onStart() {
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onStart")) {
                    mClasses.get(i).getMethod("onStart", new Class[0])
                            .invoke(mObjects.get(i), new Object[0]);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Registrations are never removed here, so plugins stay in the lists and also receive events
     * from any later activity instance.
     */
    public void onDestroy() {
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onDestroy")) {
                    mClasses.get(i).getMethod("onDestroy", new Class[0])
                            .invoke(mObjects.get(i), new Object[0]);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onActivityResult")) {
                    // The ints are boxed for invoke, which unboxes them into the int parameters
                    // found with Integer.TYPE; a plugin declaring Integer parameters would not be
                    // found.
                    mClasses.get(i).getMethod("onActivityResult", new Class[]{
                            Integer.TYPE, Integer.TYPE, android.content.Intent.class
                    }).invoke(mObjects.get(i), new Object[]{
                            Integer.valueOf(requestCode), Integer.valueOf(resultCode), intent
                    });
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onNewIntent(Intent intent) {
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onNewIntent")) {
                    // Receives the same Intent object the activity got in onNewIntent.
                    mClasses.get(i).getMethod("onNewIntent", new Class[]{
                            android.content.Intent.class
                    }).invoke(mObjects.get(i), new Object[]{
                            intent
                    });
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onRestart() {
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onRestart")) {
                    mClasses.get(i).getMethod("onRestart", new Class[0])
                            .invoke(mObjects.get(i), new Object[0]);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onStop() {
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onStop")) {
                    mClasses.get(i).getMethod("onStop", new Class[0])
                            .invoke(mObjects.get(i), new Object[0]);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs after super.onBackPressed, which by default may already have finished the activity.
     */
    public void onBackPressed() {
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onBackPressed")) {
                    mClasses.get(i).getMethod("onBackPressed", new Class[0])
                            .invoke(mObjects.get(i), new Object[0]);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onConfigurationChanged")) {
                    // Passes the new Configuration after the activity's own handling.
                    mClasses.get(i).getMethod("onConfigurationChanged", new Class[]{
                            android.content.res.Configuration.class
                    }).invoke(mObjects.get(i), new Object[]{
                            configuration
                    });
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onRestoreInstanceState(Bundle bundle) {
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onRestoreInstanceState")) {
                    // Gets the same Bundle the activity restored from, so plugins can read keys
                    // they wrote in onSaveInstanceState.
                    mClasses.get(i).getMethod("onRestoreInstanceState", new Class[]{
                            android.os.Bundle.class
                    }).invoke(mObjects.get(i), new Object[]{
                            bundle
                    });
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onSaveInstanceState")) {
                    // The activity's outgoing Bundle is passed in, so values a plugin puts into it
                    // are saved with the activity state.
                    mClasses.get(i).getMethod("onSaveInstanceState", new Class[]{
                            android.os.Bundle.class
                    }).invoke(mObjects.get(i), new Object[]{
                            bundle
                    });
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onAttachedToWindow() {
        try {
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClassMethods.get(i).contains("onAttachedToWindow")) {
                    // Forwarded after super.onAttachedToWindow, once the activity's window is
                    // attached.
                    mClasses.get(i).getMethod("onAttachedToWindow", new Class[0])
                            .invoke(mObjects.get(i), new Object[0]);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
