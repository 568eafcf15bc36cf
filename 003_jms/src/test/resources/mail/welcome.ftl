<html><body><p>${name}，欢迎注册，您的编号是 ${code}。</p></body></html>
