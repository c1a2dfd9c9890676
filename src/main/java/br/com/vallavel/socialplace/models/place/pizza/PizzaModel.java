/*
 * PizzaModel only wraps the nested PizzaModel_, a serializable record of one assembled pizza. That
 * record keeps the chosen size, dough, crust and flavour as names. It keeps separate prices for
 * dough, crust and flavour, and no price for the size. Nothing is derived or validated: setters
 * store what they are given, and no total is computed here.
 */
package br.com.vallavel.socialplace.models.place.pizza;

import java.io.Serializable;

/**
 * Pizza data; PizzaModel_ is one assembled pizza in the cart and in the order.
 */
public class PizzaModel implements Serializable {

    public static class PizzaModel_ implements Serializable {

        /**
         * Number of identical pizzas. It is not checked, so zero or negative values are kept as
         * given.
         */
        private int quantity;
        private String tamanho;
        private String massa;
        /**
         * Each component carries its own price and nothing here sums them. A combined value would
         * be massaPrice + bordaPrice + recheioPrice, e.g. 2.0 + 5.0 + 40.0 = 47.0.
         */
        private double massaPrice;
        private String borda;
        private double bordaPrice;
        private String recheio;
        private double recheioPrice;

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public String getTamanho() {
            return tamanho;
        }

        public void setTamanho(String tamanho) {
            this.tamanho = tamanho;
        }

        public String getMassa() {
            return massa;
        }

        public void setMassa(String massa) {
            this.massa = massa;
        }

        public double getMassaPrice() {
            return massaPrice;
        }

        public void setMassaPrice(double massaPrice) {
            this.massaPrice = massaPrice;
        }

        public String getBorda() {
            return borda;
        }

        public void setBorda(String borda) {
            this.borda = borda;
        }

        public double getBordaPrice() {
            return bordaPrice;
        }

        public void setBordaPrice(double bordaPrice) {
            this.bordaPrice = bordaPrice;
        }

        public String getRecheio() {
            return recheio;
        }

        public void setRecheio(String recheio) {
            this.recheio = recheio;
        }

        public double getRecheioPrice() {
            return recheioPrice;
        }

        public void setRecheioPrice(double recheioPrice) {
            this.recheioPrice = recheioPrice;
        }
    }
}
