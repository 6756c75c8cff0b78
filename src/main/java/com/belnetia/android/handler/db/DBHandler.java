/*
 * Generic persistence contract for one record type: single-record add, delete, update and lookup,
 * a full listing, clearing, and a batched set of changes.
 */
package com.belnetia.android.handler.db;

import java.util.List;

public interface DBHandler<T> {
  
  public void add(T o);
  
  public void delete(T o);
  
  public void clear();
  
  public void update(T o);
  
  public T query(T o);
  
  public List<T> queryAll();
  
  public void batch(List<T> addObjs, List<T> updateObjs, List<T> deleteObjs);
  
}
