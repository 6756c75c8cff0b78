/*
 * Gives TestBean a DBHandler whose methods do nothing: every write returns without effect and both
 * queries return null, all through one eagerly created instance.
 */
package com.belnetia.android.handler.db;

import com.belnetia.android.service_aidl_beans.TestBean;

import java.util.List;

public class TestBeanDBHandler implements DBHandler<TestBean> {

    private static TestBeanDBHandler mTestBeanDBHandler = new TestBeanDBHandler();

    private TestBeanDBHandler() {
    }

    public static TestBeanDBHandler getInstance() {
        return mTestBeanDBHandler;
    }

    @Override
    public void add(TestBean obj) {
    }

    @Override
    public void delete(TestBean obj) {
    }

    @Override
    public void update(TestBean obj) {
    }

    @Override
    public TestBean query(TestBean obj) {
        return null;
    }

    public void batch(List<TestBean> addObjs, List<TestBean> updateObjs,
            List<TestBean> deleteObjs) {
        
    }

    @Override
    public void clear() {
        
    }

    @Override
    public List<TestBean> queryAll() {
        return null;
    }

}
