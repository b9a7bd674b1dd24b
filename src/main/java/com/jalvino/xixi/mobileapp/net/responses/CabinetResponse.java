/*
 * Maps a cabinet list reply: errorCode and errorMsg wrap a CabinetResponseBody holding optStatus,
 * optMsg and the list of cabinets.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CabinetResponse {

    public static class CabinetResponseBody {

        public static class CabinetSelected {
            @Expose
            private String address;
            @Expose
            private String stationNo;
            @Expose
            private int equipmentId;
            /**
             * Free boxes left; below 1 the cabinet is full.
             */
            @Expose
            private int boxRest;
            /**
             * Distance already formatted by the server.
             */
            @Expose
            private String appearDistance;
            /**
             * Baidu coordinates as decimal strings; may be null.
             */
            @Expose
            private String latitudeBaidu;
            @Expose
            private String longitudeBaidu;

            public String getAddress() {
                return address;
            }

            public String getStationNo() {
                return stationNo;
            }

            public int getEquipmentId() {
                return equipmentId;
            }

            public int getBoxRest() {
                return boxRest;
            }

            public String getAppearDistance() {
                return appearDistance;
            }

            public String getLatitudeBaidu() {
                return latitudeBaidu;
            }

            public String getLongitudeBaidu() {
                return longitudeBaidu;
            }
        }

        @Expose
        private int optStatus;
        @Expose
        private String optMsg;
        @Expose
        private List<CabinetSelected> list;

        public List<CabinetSelected> getList() {
            return list;
        }
    }

    @Expose
    private int errorCode;
    @Expose
    private String errorMsg;
    @Expose
    private CabinetResponseBody result;

    public CabinetResponseBody getResult() {
        return result;
    }
}
