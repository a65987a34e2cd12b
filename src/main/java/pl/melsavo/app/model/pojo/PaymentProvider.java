package pl.melsavo.app.model.pojo;

import java.io.Serializable;
import java.util.Objects;

import pl.galtaza.operation.model.NewResponse;

/**
 * A payment provider reported by the server. Two providers are equal when their names are.
 */
public class PaymentProvider extends NewResponse implements Serializable {

    private String name;

    public PaymentProvider(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PaymentProvider)) return false;
        return Objects.equals(name, ((PaymentProvider) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
