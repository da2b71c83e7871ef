/*
 * Supplies the intent that opens MaqLayoutActivity, along with a prepare hook whose body does
 * nothing.
 */
package gov.galtaria.makefiltre;

import android.content.Context;
import android.content.Intent;

import com.elvalia.maquiagem.layout.MaqLayoutActivity;

public class LayoutIntents {

    public static void prepare(Context context) {

    }

    public static Intent makeLayoutIntent(Context context) {
        return new Intent(context, MaqLayoutActivity.class);
    }
}
