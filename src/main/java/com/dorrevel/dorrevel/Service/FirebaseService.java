/*
 * Loads the app configuration from the Firebase Realtime Database node "configuration" in a single
 * read. The callback takes both URLs, turns each complete child of "menuItems" into a MenuItem,
 * and picks the translation map for the requested language. If the result passes validation, it
 * stores the values in the FirebaseConfig singleton. Either way, the outcome is reported to the
 * caller's listener.
 */
package com.dorrevel.dorrevel.Service;

import com.dorrevel.dorrevel.Config.FirebaseConfig;
import com.dorrevel.dorrevel.Config.MenuItem;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

public class FirebaseService {

    private static String TAG = FirebaseService.class.getSimpleName();

    /**
     * Each load reports through one of these: completed after the config is stored, failed when
     * validation rejects the data, or cancelled when the database refuses the read.
     */
    public interface IFirebaseListener {

        void onLoadCompleted();
        void onLoadCancelled(String reason);
        void onLoadFailed();
    }

    public static void loadConfigData(final String language, final IFirebaseListener listener) {

        final FirebaseConfig firebaseConfig = FirebaseConfig.getSharedInstance();

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference().child("configuration");

        // The read is asynchronous, so loadConfigData returns before any data arrives. Callers
        // must wait for onLoadCompleted before they read FirebaseConfig.
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                String url = snapshot.child("baseUrl").getValue(String.class);
                String frontendBaseUrl = snapshot.child("frontendBaseUrl").getValue(String.class);

                ArrayList<MenuItem> menuItems = new ArrayList<>();

                DataSnapshot menuItemNode = snapshot.child("menuItems");
                for(DataSnapshot singleItemNode : menuItemNode.getChildren()) {

                    String pathString = singleItemNode.child("action_path").getValue(String.class);
                    Boolean activeBool = singleItemNode.child("is_active").getValue(Boolean.class);
                    String idString = singleItemNode.child("identifier").getValue(String.class);
                    String textString = singleItemNode.child("displaytext_identifier").getValue(String.class);

                    // An entry missing any of its four fields is skipped without notice. For
                    // example, three children where one lacks "is_active" yield two menu items.
                    if(pathString != null && activeBool != null && idString != null && textString != null) {

                        MenuItem mi = new MenuItem();
                        mi.setActionPath(pathString);
                        mi.setActive(activeBool);
                        mi.setID(idString);
                        mi.setTextID(textString);

                        menuItems.add(mi);
                    }
                }

                // Reads the subtree under translations/<language> as a map of key to value. An
                // unknown language gives null, which then fails validation below.
                Map<String, Object> translations = (Map<String, Object>)snapshot.child("translations").child(language).getValue();

                // validate loaded configuration
                if(translations == null ||
                        url == null || frontendBaseUrl == null ||
                        menuItems.size() < 1) {

                    // Reached when either URL or the translations are missing, or when no menu
                    // entry was complete. The previous FirebaseConfig values are left untouched.
                    listener.onLoadFailed();
                }
                else {

                    // initialize the FirebaseConfig
                    firebaseConfig.init(url, frontendBaseUrl, menuItems, translations);

                    listener.onLoadCompleted();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

                // Passes the database error's detail text on as the cancellation reason.
                listener.onLoadCancelled(error.getDetails());
            }
        });
    }
}
