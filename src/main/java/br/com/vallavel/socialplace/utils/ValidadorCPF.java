package br.com.vallavel.socialplace.utils;

/**
 * Checks the two verification digits of a Brazilian CPF.
 */
public class ValidadorCPF {

    /**
     * cpf: the 11 digits, without dots or dash. Numbers made of one repeated digit are invalid.
     */
    public static boolean isCPF(String cpf) {
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }
        return digito(cpf, 9) == cpf.charAt(9) - '0' && digito(cpf, 10) == cpf.charAt(10) - '0';
    }

    /**
     * The check digit of the first n digits (weights n+1 down to 2).
     */
    private static int digito(String cpf, int n) {
        int soma = 0;
        for (int i = 0; i < n; i++) {
            soma += (cpf.charAt(i) - '0') * (n + 1 - i);
        }
        int resto = 11 - (soma % 11);
        return resto >= 10 ? 0 : resto;
    }
}
