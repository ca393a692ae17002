// Stand-in for the eu.bratavex.uoaauthorizationlibrary library, which can't be had here.
package eu.bratavex.uoaauthorizationlibrary.authorization.exceptions.http;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Answered with 404 Not Found.
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class NotFoundException extends RuntimeException {
    public NotFoundException(String message) {
        super(message);
    }
}
