/*
 * Stand-in for the vendor's refrigerant data service, http://api.example/apiRefrigerantDataAction.do,
 * which can't be had here. It answers the three methods the app calls from the data file
 * stubs/server/data/refrigerants.json (read relative to the project root, where Maven runs): the
 * brands and refrigerant types, a brand's device types (all brands' when no brand is given), and the
 * refrigerant and weight for a brand and device type. An unknown brand, type or method gets result "3".
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RefrigerantDataService {
    private static final String DATA = "stubs/server/data/refrigerants.json";
    private static final Gson GSON = new Gson();

    /** The file's shape: brand -> device type -> recommendation. */
    private static final class Data {
        List<String> refrigerantTypes;
        Map<String, Map<String, Map<String, String>>> brands;
    }

    private RefrigerantDataService() {
    }

    public static Map<String, HttpHandler> routes() {
        return Collections.singletonMap("/apiRefrigerantDataAction.do", exchange -> {
            Map<String, String> params = ApiServer.params(exchange);
            ApiServer.reply(exchange, GSON.toJson(answer(params.get("method"),
                    params.get("refrigerationName"), params.get("refrigerationType"))));
        });
    }

    private static JsonObject answer(String method, String name, String type) throws IOException {
        Data data;
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }
        JsonObject reply = new JsonObject();
        Map<String, Map<String, String>> types = name == null ? null : data.brands.get(name);
        if ("achieveRefrigerantData".equals(method)) {
            reply.add("refrigerationNameList", GSON.toJsonTree(data.brands.keySet()));
            reply.add("refrigerantTypeList", GSON.toJsonTree(data.refrigerantTypes));
        } else if ("achieveRefrigerationType".equals(method) && (name == null || types != null)) {
            Set<String> all = new LinkedHashSet<>();
            for (Map<String, Map<String, String>> brand : name == null ? data.brands.values()
                    : Collections.singletonList(types)) {
                all.addAll(brand.keySet());
            }
            reply.add("refrigerationTypeList", GSON.toJsonTree(all));
        } else if ("achieveRefrigerationTypeAndWeight".equals(method) && types != null && types.containsKey(type)) {
            reply.add("refrigerationTypeAndWeightList", GSON.toJsonTree(Collections.singletonList(types.get(type))));
        } else {
            reply.addProperty("result", "3");
            return reply;
        }
        reply.addProperty("result", "0");
        return reply;
    }
}
