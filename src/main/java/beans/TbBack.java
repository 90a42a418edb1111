package beans;

import java.util.List;

/**
 * One page of search results. An empty page comes without mapData.
 */
public class TbBack {
    private ResultList result_list;

    public ResultList getResult_list() {
        return result_list;
    }

    public static class ResultList {
        private List<OptionalBack> mapData;

        public List<OptionalBack> getMapData() {
            return mapData;
        }
    }
}
