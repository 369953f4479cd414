/*
 * Holds one page of typed items, with paging fields and a status inherited from BaseResponse.
 * parseItems fills the list from JSON. verifySign compares a DigestUtils signature of that list
 * with the server's signature. Both mark failure by setting the page and the status code together.
 * getItems, getList and getData return the same list, and getTime and getTimestamp return the same
 * time.
 */
package com.telvovex.sdk.common.response;

import com.telvovex.sdk.error.codes.ErrorCodes;
import com.telvovex.sdk.utils.DigestUtils;
import com.telvovex.sdk.utils.JsonUtils;
import com.telvovex.sdk.utils.Logger;

import java.util.List;
import java.util.TimeZone;

public class PagedResponse<T> extends BaseResponse {

    private Long time;
    private List<T> items;
    private Integer page;
    private Integer total;
    private Integer pageSize;

    public PagedResponse(){
        // The default page is 0.
        this(0);
    }

    public PagedResponse(int page){
        super();
        setPage(page);
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void parseItems(String itemsJson, Class<T> cls) {

        try {
            List<T> list = (List<T>) JsonUtils.fromJson(itemsJson, cls);
            this.setItems(list);
        } catch (Exception e) {
            items = null;
            setPage(1);
            setCode(ErrorCodes.getErrorCode(1));
        }
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setCode(Integer code) {
        setStatus(code);
    }

    public Long getTime() {
        return time;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void verifySign(String sign) {
        TimeZone timeZoo = TimeZone.getDefault();
        TimeZone newZoo = TimeZone.getTimeZone("Asia/Shanghai");
        // TimeZone.setDefault changes the zone for the whole process, so each exit path below sets
        // the saved zone back.
        TimeZone.setDefault(newZoo);

        if (tag == null)
            tag = "checkSign";

        if (items == null) {
            Logger.warn(tag, "body is null!");
            TimeZone.setDefault(timeZoo);
            return;
        }

        // The signature covers items.toString(), so it depends on how each element renders as
        // text.
        String response = items.toString();
        String mySign = DigestUtils.sign(response);

        Logger.warn(tag, items.toString());
        Logger.info(tag, "server sign:" + sign);
        Logger.info(tag, "mysign:" + mySign);

        // A null server sign always counts as a mismatch, which sets page 5 and
        // ErrorCodes.getErrorCode(5).
        if (sign != null && sign.equals(mySign)) {
            Logger.info(tag, "match!");
        } else {
            Logger.info(tag, "not match!");
            setPage(5);
            setCode(ErrorCodes.getErrorCode(5));
        }
        TimeZone.setDefault(timeZoo);
    }

    public List<T> getItems() {
        return items;
    }

    public List<T> getList() {
        return items;
    }

    public List<T> getData() {
        return items;
    }

    public Integer getPage() {
        return page;
    }

    public Long getTimestamp() {
        return time;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize =  pageSize;
    }

    public Integer getTotal() {
        return this.total;
    }

    public Integer getPageSize() {
        return this.pageSize;
    }
}
