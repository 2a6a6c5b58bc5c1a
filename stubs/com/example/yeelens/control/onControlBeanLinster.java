// Stand-in for the yeelens camera kit (outside code that can't be had here).
package com.example.yeelens.control;

import com.example.yeelens.bean.PlaneControlBean;

/** Gives {@link ControlRun} the bean whose frame it sends next. */
public interface onControlBeanLinster {

    PlaneControlBean getBean();
}
