package app.common.core.data.response.base;

import java.util.List;

/**
 * One page of a list answer.
 */
public class ApiWrapper<T> {
    public List<T> list;
}
