/*
 * Maps the whole forum-section reply: an envelope whose payload nests three lists linked by
 * section_id. Sections lists the tabs, and Bds_section groups boards under the matching
 * section_id. Fav_bds holds favourite boards, and each one records its own section_id. Every
 * nested class is static, so mapping can build it on its own.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * Response of the forum section request: sections, boards per section, and the user's favourite
 * boards.
 */
public class ChannelInfo {
    private int status;
    private String msg;
    private Success_response success_response;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Success_response getSuccess_response() {
        return success_response;
    }

    public static class Success_response {
        private List<Sections> sections;
        private List<Bds_section> bds_section;
        private List<Fav_bds> fav_bds;

        public List<Sections> getSections() {
            return sections;
        }

        public List<Bds_section> getBds_section() {
            return bds_section;
        }

        public List<Fav_bds> getFav_bds() {
            return fav_bds;
        }

        public static class Sections {
            private int section_id;
            private String section_name;
            /**
             * The only field with a setter, so it can track the chosen tab after parsing; the
             * reply may leave it false.
             */
            private boolean select;

            public int getSection_id() {
                return section_id;
            }

            public String getSection_name() {
                return section_name;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }

        /**
         * Joined to Sections through section_id; nothing here enforces that each id has exactly
         * one entry.
         */
        public static class Bds_section {
            private int section_id;
            private List<Bds_on_section> bds_on_section;

            public int getSection_id() {
                return section_id;
            }

            public List<Bds_on_section> getBds_on_section() {
                return bds_on_section;
            }

            public static class Bds_on_section {
                private int bd_id;
                private String bd_name;

                public int getBd_id() {
                    return bd_id;
                }

                public String getBd_name() {
                    return bd_name;
                }
            }
        }

        public static class Fav_bds {
            private int bd_id;
            private String bd_name;
            /**
             * Lets a favourite board be traced back to its section without searching Bds_section.
             */
            private int section_id;

            public int getBd_id() {
                return bd_id;
            }

            public String getBd_name() {
                return bd_name;
            }

            public int getSection_id() {
                return section_id;
            }
        }
    }
}
