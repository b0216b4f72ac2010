/*
 * Retrofit declaration of the REST endpoints that RetroConnection calls, all under a sphere path.
 * Retrofit builds the implementation, and the base URL and headers come from RetroConnection's
 * setup.
 */
package com.almefen.bluloc.sdk.services.connection;

import com.google.gson.JsonElement;
import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MatooiApi {

    @GET("/m2b/matooi/rest/spheres/{sphereName}/model/{modelName}")
    Call<JsonElement> getModels(@Path("sphereName") String sphereName, @Path("modelName") String modelName, @Query("query") String query);

    @GET("/m2b/matooi/rest/spheres/{sphereName}/model/{modelName}/me")
    Call<JsonElement> login(@Path("sphereName") String sphereName, @Path("modelName") String modelName);

    /**
     * Returns the raw body because the caller reads only the Location header and any error body.
     */
    @POST("/m2b/matooi/rest/spheres/{sphereName}/model/{modelName}")
    Call<ResponseBody> postModel(@Path("sphereName") String sphereName, @Path("modelName") String modelName, @Body JsonElement model);

    /**
     * The id is written into the path after the model name.
     */
    @PUT("/m2b/matooi/rest/spheres/{sphereName}/model/{modelName}/{modelId}")
    Call<JsonElement> updateModel(@Path("sphereName") String sphereName, @Path("modelName") String modelName, @Path("modelId") long id, @Body JsonElement model);

    @POST("/m2b/matooi/rest/spheres/{sphereName}/analytics")
    Call<JsonElement> flushAnalyticEvents(@Path("sphereName") String sphereName, @Body JsonElement data);
}
