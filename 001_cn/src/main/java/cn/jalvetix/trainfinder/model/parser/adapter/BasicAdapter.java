/*
 * Generic list holder for parsed items on top of DefaultBasicAdapter; parsers append through add,
 * and readers use size, get or getList.
 */
package cn.jalvetix.trainfinder.model.parser.adapter;

import java.util.ArrayList;
import java.util.List;

public class BasicAdapter<E> extends DefaultBasicAdapter {
    
    List<E> list;
    
    public BasicAdapter() {
        super();
        this.list = new ArrayList<E>();
    }
    
    public void initList() {
        this.list = new ArrayList<E>();
    }
    
    /**
     * A list set to null through setList reads as empty here and makes get return null; add then
     * recreates it.
     */
    public int size() {
        return list == null ? 0 : list.size();
    }
    
    public E get(int index) {
        return list == null ? null : list.get(index);
    }
    
    public void add(E item) {
        if (list == null)
            list = new ArrayList<E>();
        
        list.add(item);
    }
    
    public List<E> getList() {
        return list;
    }

    public void setList(List<E> list) {
        this.list = list;
    }
    
}
