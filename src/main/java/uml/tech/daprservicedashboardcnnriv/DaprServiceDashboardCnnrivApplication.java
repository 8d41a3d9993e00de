/*
 * Starts the dashboard service through Spring Boot, whose component scan from this package picks
 * up the config, aspect and controller classes.
 */
package uml.tech.daprservicedashboardcnnriv;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DaprServiceDashboardCnnrivApplication {

    public static void main(String[] args) {
        SpringApplication.run(DaprServiceDashboardCnnrivApplication.class, args);
    }

}
