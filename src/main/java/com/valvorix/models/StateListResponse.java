/*
 * Gson reads a list of states, each an id and a name. StateData also has a constructor, so code
 * can build entries by hand.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StateListResponse {

    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<StateData> data = null;

    public StateListResponse() {
    }

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<StateData> getData() {
        return data;
    }

    /**
     * An inner class: callers build one with new StateListResponse().new StateData(..).
     */
    public class StateData {
        /**
         * Primitive, so a missing "state_id" reads as 0.
         */
        @SerializedName("state_id")
        private int stateId;
        @SerializedName("statename")
        private String statename;

        /**
         * Sets both fields directly from its arguments. It is the only way to give a StateData
         * values outside of Gson parsing.
         */
        public StateData(int stateId, String statename) {
            this.stateId = stateId;
            this.statename = statename;
        }

        public int getStateId() {
            return stateId;
        }

        public String getStatename() {
            return statename;
        }
    }
}
