/*
 * A view-scoped JSF bean that fills two ten-element lists for a page, alternating between the same
 * two Input objects, and exposes them through getters and setters.
 */
package de.tortator.pinq.controller;

import de.tortator.pinq.application.Input;

import java.util.ArrayList;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.icefaces.bean.WindowDisposed;

@ManagedBean(name = "testCase")
@ViewScoped
@WindowDisposed
public class TestCaseController {

    public static final String BEAN_NAME = "testCase";
    public ArrayList testList1 = new ArrayList();
    public ArrayList testList2 = new ArrayList();

    public Input listA = new Input();
    public Input listB = new Input();

    public TestCaseController() {
        // Each pass calls init again on the same shared object, so listA gets init(true) five
        // times and listB gets init(false) five times.
        for (int i = 0; i < 10; i++) {
            if (i % 2 == 0) {
                listA.init(true);
            } else {
                listB.init(false);
            }
            // Even indices get listA and odd ones get listB, and both lists hold these same two
            // objects, so a change made through any entry shows in every matching entry of both
            // lists.
            testList1.add((i % 2 == 0) ? listA : listB);
            testList2.add((i % 2 == 0) ? listA : listB);
        }
    }

    public ArrayList getTestList1() {
        return testList1;
    }

    public void setTestList1(ArrayList testList1) {
        this.testList1 = testList1;
    }

    public ArrayList getTestList2() {
        return testList2;
    }

    public void setTestList2(ArrayList testList2) {
        this.testList2 = testList2;
    }
    
    /**
     * Returns a fresh Input on each call, not listA or listB.
     */
    public Input getInitLists(){
        return new Input();
    }
    
    

}
