/*
 * Callbacks an analysis run reports through: partial results in several shapes, progress as
 * counts, then completion or an error.
 */
package com.qualarex.baby.core.analyze;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public interface OnAnalyticListener {
    void onSuccess();

    void onStep(ArrayList<JSONObject> dataList);

    void onStepMap(Map<String, JSONObject> dataMap);

    void onStepJson(ArrayList<JSONObject> dataList);

    void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList);

    void onProgress(double indexUser, double lengthUser);

    void onError();
}
