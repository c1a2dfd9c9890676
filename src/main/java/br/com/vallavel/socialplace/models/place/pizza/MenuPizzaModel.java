/*
 * Serializable view of a place's pizza menu, filled only from outside since it has no setters.
 * Sizes and flavours are linked by id: each Recheio holds Preco entries keyed by a size's _id, and
 * getPreco looks up the entry for the Tamanho given. Doughs and crusts share the Opcao type, which
 * has one flat price that does not depend on the size.
 */
package br.com.vallavel.socialplace.models.place.pizza;

import java.io.Serializable;
import java.util.List;

/**
 * A place's pizza menu (reply of pizza/cardapio): sizes, flavours with their price in each size,
 * doughs and crusts.
 */
public class MenuPizzaModel implements Serializable {

    private List<Tamanho> tamanhos;
    private List<Recheio> recheios;
    private List<Opcao> massas;
    private List<Opcao> bordas;

    public List<Tamanho> getTamanhos() {
        return tamanhos;
    }

    public List<Recheio> getRecheios() {
        return recheios;
    }

    public List<Opcao> getMassas() {
        return massas;
    }

    public List<Opcao> getBordas() {
        return bordas;
    }

    public static class Tamanho implements Serializable {
        private String _id;
        private String nome;

        public String get_id() {
            return _id;
        }

        public String getNome() {
            return nome;
        }
    }

    public static class Recheio implements Serializable {
        private String nome;
        private List<Preco> precos;

        public String getNome() {
            return nome;
        }

        /**
         * The flavour's price in the size, 0 when it has none.
         */
        public double getPreco(Tamanho tamanho) {
            // A null price list or a null size skips the loop and returns 0 instead of throwing.
            if (precos != null && tamanho != null) {
                for (Preco preco : precos) {
                    // Linear scan that returns the first match, so with two entries for one size
                    // the earlier wins. A size with a null _id never matches. E.g. _id "g" with
                    // precos [{"m",30},{"g",40}] returns 40.
                    if (tamanho.get_id() != null && tamanho.get_id().equals(preco.tamanho_id)) {
                        return preco.preco;
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Has no accessors. Recheio reads tamanho_id and preco directly, which Java allows for private
     * members of nested classes within the same outer class.
     */
    public static class Preco implements Serializable {
        private String tamanho_id;
        private double preco;
    }

    /**
     * A dough or a crust.
     */
    public static class Opcao implements Serializable {
        private String nome;
        private double preco;

        public String getNome() {
            return nome;
        }

        public double getPreco() {
            return preco;
        }
    }
}
