/*
 * Loads the hanja_table.yaml asset through SnakeYAML into table on demand, using the shared
 * NetFileApp.appContext.
 */
package app.util;

import android.content.res.AssetManager;

import com.belneTra.NetFileApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class HanjaTable{
    Map table = new HashMap();

    public void loadTable() {
        if (table == null) {
            table = new HashMap();
        }
        // A filled table returns at once, so repeat calls do no I/O. An empty table is loaded
        // again.
        if (table.size() != 0) return;

        AssetManager assetManager = NetFileApp.appContext.getAssets();

        try {
            InputStream is = assetManager.open("hanja_table.yaml");
            Yaml yaml = new Yaml();
            table = yaml.load(is);
            is.close();
        } catch (IOException io) {
        } finally {
            System.out.println("STRING MAP : finally");
        }
    }
}
