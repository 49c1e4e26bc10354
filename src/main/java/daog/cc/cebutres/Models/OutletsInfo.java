/*
 * Groups four lists of key/value pairs given at construction: outlet types, remittances, banks and
 * others. The getters return those same list objects, so a change made through one getter shows in
 * every holder of the list.
 */
package daog.cc.cebutres.Models;

import java.util.List;

public class OutletsInfo {
    private List<KeyValue> outletTypes;
    private List<KeyValue> remittances;
    private List<KeyValue> banks;
    private List<KeyValue> others;

    public OutletsInfo(List<KeyValue> outletTypes, List<KeyValue> remittances, List<KeyValue> banks, List<KeyValue> others) {
        this.outletTypes = outletTypes;
        this.remittances = remittances;
        this.banks = banks;
        this.others = others;
    }

    public List<KeyValue> getOutletTypes() {
        return outletTypes;
    }

    public List<KeyValue> getRemittances() {
        return remittances;
    }

    public List<KeyValue> getBanks() {
        return banks;
    }

    public List<KeyValue> getOthers() {
        return others;
    }

    /**
     * KeyValue has no constructor arguments and no setters. Its key and value come only from
     * deserialization and stay null otherwise.
     */
    public static class KeyValue {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
