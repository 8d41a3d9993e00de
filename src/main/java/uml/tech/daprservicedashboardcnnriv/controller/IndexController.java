/*
 * Serves the root GET path by returning the view named "debug-all.html"; because this is a
 * @Controller, not a REST controller, the name goes to the view resolver rather than into the
 * body.
 */
package uml.tech.daprservicedashboardcnnriv.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@CrossOrigin
@RequestMapping("")
public class IndexController {

    @GetMapping("")
    public ModelAndView index() {
        return new ModelAndView("debug-all.html");
    }
}
