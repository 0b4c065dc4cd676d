/*
 * A Gson-read reply that pairs refrigerant types with weights and adds a result string; each pair
 * is an RFTypeWeight.
 */
package com.priteren.rb.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class RfTypeAndWeightModel implements Serializable{

    /**
     * Null when the reply has no such key, since Gson then leaves the field unset.
     */
    @Expose
    private List<RFTypeWeight> refrigerationTypeAndWeightList;
    @Expose
    private String result;

    public List<RFTypeWeight> getRefrigerationTypeAndWeightList() {
        return refrigerationTypeAndWeightList;
    }

    public String getResult() {
        return result;
    }

    public void setRefrigerationTypeAndWeightList(List<RFTypeWeight> refrigerationTypeAndWeightList) {
        this.refrigerationTypeAndWeightList = refrigerationTypeAndWeightList;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing RfTypeAndWeightModel; the
     * outer class is Serializable too, which Java serialization of an inner class needs.
     */
    public class RFTypeWeight implements Serializable {

        private String refrigerantType;
        /**
         * The weight is kept as text with no unit or number parsing here; callers convert it
         * themselves.
         */
        private String refrigerantWeight;

        public String getRefrigerantType() {
            return refrigerantType;
        }

        public String getRefrigerantWeight() {
            return refrigerantWeight;
        }

        public void setRefrigerantType(String refrigerantType) {
            this.refrigerantType = refrigerantType;
        }

        public void setRefrigerantWeight(String refrigerantWeight) {
            this.refrigerantWeight = refrigerantWeight;
        }
    }
}
